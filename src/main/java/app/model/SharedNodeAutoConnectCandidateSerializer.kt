/*
 * kotlinx serializer for SharedNodeAutoConnectCandidate with four required, non-null elements:
 * three strings and an Int at index 2. Decoding reads elements by index in whatever order the
 * decoder yields them and records each in a four-bit mask. It throws if any element is missing, so
 * a partly filled candidate is never built. Encoding writes all four elements in index order. The
 * descriptor, childSerializers and both methods must keep the same mapping from index to field.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object SharedNodeAutoConnectCandidateSerializer : GeneratedSerializer<SharedNodeAutoConnectCandidate> {
    override val descriptor: SerialDescriptor
    /**
     * Empty because the serialized type is not generic.
     */
    private val typeParametersSerializers: Array<KSerializer<*>> = emptyArray()

    init {
        descriptor = buildClassSerialDescriptor("com.elteto.core.model.SharedNodeAutoConnectCandidate") {
            // isOptional is false for all four elements, which matches the mask 15 checked in
            // deserialize.
            element("nodeId", String.serializer().descriptor, isOptional = false)
            element("countryCode", String.serializer().descriptor, isOptional = false)
            element("displayIndex", Int.serializer().descriptor, isOptional = false)
            element("displayName", String.serializer().descriptor, isOptional = false)
        }
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            String.serializer(),
            Int.serializer(),
            String.serializer()
        )
    }

    override fun deserialize(decoder: Decoder): SharedNodeAutoConnectCandidate {
        val pluginGeneratedSerialDescriptor = descriptor
        val beginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor)
        var countryCode: String? = null
        var decoding = true
        var displayName: String? = null
        var nodeId: String? = null
        // 0 is only a placeholder; the mask check below rejects input where displayIndex was never
        // decoded.
        var displayIndex = 0
        // Bits 1, 2, 4 and 8 mark indices 0 to 3, so 15 means all four were seen.
        var seen = 0
        while (decoding) {
            val decodeElementIndex = beginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor)
            if (decodeElementIndex == -1) {
                decoding = false
            } else if (decodeElementIndex == 0) {
                nodeId = beginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 0)
                seen = seen or 1
            } else if (decodeElementIndex == 1) {
                countryCode = beginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 1)
                seen = seen or 2
            } else if (decodeElementIndex == 2) {
                displayIndex = beginStructure.decodeIntElement(pluginGeneratedSerialDescriptor, 2)
                seen = seen or 4
            } else if (decodeElementIndex == 3) {
                displayName = beginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 3)
                seen = seen or 8
            } else {
                // Unknown indices abort decoding instead of being skipped.
                throw UnknownFieldException(decodeElementIndex)
            }
        }
        beginStructure.endStructure(pluginGeneratedSerialDescriptor)
        // all four fields are required
        if (15 != (seen and 15)) {
            // Example: input with nodeId and displayIndex only gives seen 5; 5 and 15 is 5, not
            // 15, so this throws and lists countryCode and displayName as missing.
            throwMissingFieldException(seen, 15, pluginGeneratedSerialDescriptor)
        }
        // Reaching this line means bits 1, 2 and 8 are set, so decodeStringElement assigned all
        // three strings and each !! finds a value.
        return SharedNodeAutoConnectCandidate(nodeId!!, countryCode!!, displayIndex, displayName!!)
    }

    override fun serialize(encoder: Encoder, value: SharedNodeAutoConnectCandidate) {
        val pluginGeneratedSerialDescriptor = descriptor
        val beginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor)
        // There is no shouldEncodeElementDefault check because no element has a default; every
        // field is always written.
        beginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 0, value.nodeId)
        beginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 1, value.countryCode)
        beginStructure.encodeIntElement(pluginGeneratedSerialDescriptor, 2, value.displayIndex)
        beginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 3, value.displayName)
        beginStructure.endStructure(pluginGeneratedSerialDescriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return typeParametersSerializers
    }
}

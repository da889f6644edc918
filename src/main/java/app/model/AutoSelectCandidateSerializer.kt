/*
 * Converts AutoSelectCandidate to and from any kotlinx.serialization format. It uses a descriptor
 * whose element order fixes the indexes that childSerializers, deserialize and serialize all rely
 * on. Decoding takes element indexes in whatever order the input supplies them and marks each one
 * seen as a bit. After endStructure, it rejects input that lacks any of the four string fields.
 * The nullable probe is optional: it is written only when the format asks for defaults or the
 * probe is non-null.
 */
package app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object AutoSelectCandidateSerializer : GeneratedSerializer<AutoSelectCandidate> {
    /**
     * Indexes 0 to 3 are required strings and index 4 is the optional probe, so reordering these
     * lines shifts every index used below.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.AutoSelectCandidate") {
        element("nodeId", String.serializer().descriptor, isOptional = false)
        element("serverId", String.serializer().descriptor, isOptional = false)
        element("countryCode", String.serializer().descriptor, isOptional = false)
        element("displayName", String.serializer().descriptor, isOptional = false)
        element("probe", AutoSelectProbeSerializer.nullable.descriptor, isOptional = true)
    }

    /**
     * Must list one serializer per descriptor element, in the same order as the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            AutoSelectProbeSerializer.nullable
        )
    }

    override fun deserialize(decoder: Decoder): AutoSelectCandidate {
        val serialDesc = descriptor
        var localStruct = decoder.beginStructure(serialDesc)
        // bitmask of the elements that were read
        var localBM = 0
        var nodeId: String? = null
        var serverId: String? = null
        var countryCode: String? = null
        var displayName: String? = null
        var probe: AutoSelectProbe? = null
        var readAll = true
        // The loop ends when decodeElementIndex returns -1, the library's "structure done" value;
        // any index outside 0..4 raises SerializationException.
        while (readAll) {
            val index = localStruct.decodeElementIndex(serialDesc)
            when (index) {
                -1 -> {
                    readAll = false
                }
                0 -> {
                    nodeId = localStruct.decodeStringElement(serialDesc, 0)
                    localBM = localBM or 0x1
                }
                1 -> {
                    serverId = localStruct.decodeStringElement(serialDesc, 1)
                    localBM = localBM or 0x2
                }
                2 -> {
                    countryCode = localStruct.decodeStringElement(serialDesc, 2)
                    localBM = localBM or 0x4
                }
                3 -> {
                    displayName = localStruct.decodeStringElement(serialDesc, 3)
                    localBM = localBM or 0x8
                }
                4 -> {
                    // The current probe is passed as the previous value the decoder may update,
                    // and an explicit null in the input leaves probe null.
                    probe = localStruct.decodeNullableSerializableElement(serialDesc, 4, AutoSelectProbeSerializer, probe)
                    localBM = localBM or 0x10
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        localStruct.endStructure(serialDesc)
        // the first four elements are required
        if ((localBM and 0xF) != 0xF) {
            // For example, if the input has only nodeId and countryCode, localBM is 0x5, which
            // differs from 0xF. The filter then finds bits 1 and 3 clear and reports serverId and
            // displayName as missing.
            throw MissingFieldException(
                (0 until 4).filter { (localBM and (1 shl it)) == 0 }.map { serialDesc.getElementName(it) },
                serialDesc.serialName
            )
        }
        // These non-null assertions cannot fail, because the mask check above proved each required
        // field was assigned; probe stays null when it is absent.
        return AutoSelectCandidate(nodeId!!, serverId!!, countryCode!!, displayName!!, probe)
    }

    override fun serialize(encoder: Encoder, value: AutoSelectCandidate) {
        val serialDesc = descriptor
        val localOutput = encoder.beginStructure(serialDesc)
        localOutput.encodeStringElement(serialDesc, 0, value.nodeId)
        localOutput.encodeStringElement(serialDesc, 1, value.serverId)
        localOutput.encodeStringElement(serialDesc, 2, value.countryCode)
        localOutput.encodeStringElement(serialDesc, 3, value.displayName)
        // If the format does not encode defaults, a null probe is left out entirely and decodes
        // back to null through its optional slot.
        if (localOutput.shouldEncodeElementDefault(serialDesc, 4) || value.probe != null) {
            localOutput.encodeNullableSerializableElement(serialDesc, 4, AutoSelectProbeSerializer, value.probe)
        }
        localOutput.endStructure(serialDesc)
    }

    /**
     * AutoSelectCandidate is not generic, so there are no type-parameter serializers.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}

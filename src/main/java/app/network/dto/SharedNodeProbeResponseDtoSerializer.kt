/*
 * Converts SharedNodeProbeResponseDto to and from a two-element structure of nullable booleans
 * named accepted and verified. Decoding records which elements appeared in a bitmask and passes
 * it, with both values, to the DTO constructor. Encoding leaves out a null field unless the format
 * requests defaults.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SharedNodeProbeResponseDtoSerializer : GeneratedSerializer<SharedNodeProbeResponseDto> {
    /**
     * Index 0 is accepted and index 1 is verified. Both are marked optional, so an empty object
     * decodes to two nulls and mask 0.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.SharedNodeProbeResponseDto", this, 2).apply {
        addElement("accepted", true)
        addElement("verified", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val booleanSerializer = Boolean.serializer()
        return arrayOf(app.main.O2_2.c(booleanSerializer), app.main.O2_2.c(booleanSerializer))
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return j7.U_2.b
    }

    override fun deserialize(decoder: Decoder): SharedNodeProbeResponseDto {
        val generatedDescriptor = descriptor
        val beginStructure = decoder.beginStructure(generatedDescriptor)
        var accepted: Boolean? = null
        var reading = true
        // Bit 1 marks accepted and bit 2 marks verified. A payload of only verified: true ends
        // with mask 2, and accepted stays null.
        var index = 0
        var verified: Boolean? = null
        while (reading) {
            // Returns -1 at the end of the object, and any index other than 0 or 1 throws
            // UnknownFieldException.
            when (val readElement = beginStructure.decodeElementIndex(generatedDescriptor)) {
                -1 -> reading = false
                0 -> {
                    accepted = beginStructure.decodeNullableSerializableElement(generatedDescriptor, 0, Boolean.serializer(), accepted)
                    index = 1 or index
                }
                1 -> {
                    verified = beginStructure.decodeNullableSerializableElement(generatedDescriptor, 1, Boolean.serializer(), verified)
                    index = 2 or index
                }
                else -> throw UnknownFieldException(readElement)
            }
        }
        beginStructure.endStructure(generatedDescriptor)
        // The mask is passed first, before the two values.
        return SharedNodeProbeResponseDto(index, accepted, verified)
    }

    override fun serialize(encoder: Encoder, value: SharedNodeProbeResponseDto) {
        val generatedDescriptor = descriptor
        val beginStructure = encoder.beginStructure(generatedDescriptor)
        // Each field is written only when it is non-null or when the format asks for defaults. So
        // a value with both fields null can encode as an empty object.
        if (beginStructure.shouldEncodeElementDefault(generatedDescriptor, 0) || value.accepted != null) {
            beginStructure.encodeNullableSerializableElement(generatedDescriptor, 0, Boolean.serializer(), value.accepted)
        }
        if (beginStructure.shouldEncodeElementDefault(generatedDescriptor, 1) || value.verified != null) {
            beginStructure.encodeNullableSerializableElement(generatedDescriptor, 1, Boolean.serializer(), value.verified)
        }
        beginStructure.endStructure(generatedDescriptor)
    }
}

/*
 * Serializes BoostActivateResponseDto through kotlinx.serialization's GeneratedSerializer
 * contract, mapping element 0 to activation and element 1 to boost, each handled by its own nested
 * serializer. serialize writes a field only when it is non-null or the encoder asks for defaults,
 * and deserialize loops over whatever elements the decoder reports before building the DTO. The
 * descriptor, childSerializers and both loops all address fields by the same indices 0 and 1, so
 * reordering one without the others would send values to the wrong field.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object BoostActivateResponseDtoSerializer : GeneratedSerializer<BoostActivateResponseDto> {
    /**
     * Both elements are optional, so input lacking either key still decodes; the element count
     * passed here must equal the number of addElement calls.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.BoostActivateResponseDto", BoostActivateResponseDtoSerializer, 2)
        .apply {
            addElement("activation", isOptional = true)
            addElement("boost", isOptional = true)
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(BoostActivationDtoSerializer.nullable, BoostSnapshotDtoSerializer.nullable)
    }

    override fun serialize(encoder: Encoder, value: BoostActivateResponseDto) {
        val classDesc = descriptor
        val output = encoder.beginStructure(classDesc)
        // Unless the format encodes defaults, a null activation is left out entirely rather than
        // written as null.
        if (output.shouldEncodeElementDefault(classDesc, 0) || value.activation != null) {
            output.encodeNullableSerializableElement(classDesc, 0, BoostActivationDtoSerializer, value.activation)
        }
        if (output.shouldEncodeElementDefault(classDesc, 1) || value.boost != null) {
            output.encodeNullableSerializableElement(classDesc, 1, BoostSnapshotDtoSerializer, value.boost)
        }
        output.endStructure(classDesc)
    }

    override fun deserialize(decoder: Decoder): BoostActivateResponseDto {
        val classDesc = descriptor
        val input = decoder.beginStructure(classDesc)
        var activation: BoostActivationDto? = null
        var seen = 0
        var boost: BoostSnapshotDto? = null
        var shouldContinue = true
        while (shouldContinue) {
            // Any index other than DECODE_DONE, 0 or 1 is rejected with UnknownFieldException.
            when (val index = input.decodeElementIndex(classDesc)) {
                CompositeDecoder.DECODE_DONE -> shouldContinue = false
                0 -> {
                    activation = input.decodeNullableSerializableElement(classDesc, 0, BoostActivationDtoSerializer, activation)
                    seen = seen or 1
                }
                1 -> {
                    boost = input.decodeNullableSerializableElement(classDesc, 1, BoostSnapshotDtoSerializer, boost)
                    seen = seen or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(classDesc)
        // No element is required, so an empty object yields BoostActivateResponseDto(null, null).
        return BoostActivateResponseDto(activation, boost)
    }
}

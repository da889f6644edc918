/*
 * Converts BoostProtocolRouteDto to and from its two optional string elements, from at index 0 and
 * to at index 1. serialize skips either string when it is null and the encoder does not ask for
 * defaults, while deserialize collects whatever elements arrive, in any order, and passes them
 * straight to the constructor. childSerializers reports both elements as nullable String
 * serializers, matching the descriptor's order.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object BoostProtocolRouteDtoSerializer : GeneratedSerializer<BoostProtocolRouteDto> {
    /**
     * Element names are the keys in the encoded form; both are marked optional, so a missing key
     * leaves the matching value null.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.BoostProtocolRouteDto", BoostProtocolRouteDtoSerializer, 2)
        .apply {
            addElement("from", isOptional = true)
            addElement("to", isOptional = true)
        }

    override fun serialize(encoder: Encoder, value: BoostProtocolRouteDto) {
        val classDesc = descriptor
        val output = encoder.beginStructure(classDesc)
        // Example: from = "a" and to = null writes only {"from":"a"} unless defaults are encoded.
        if (output.shouldEncodeElementDefault(classDesc, 0) || value.from != null) {
            output.encodeNullableSerializableElement(classDesc, 0, String.serializer(), value.from)
        }
        if (output.shouldEncodeElementDefault(classDesc, 1) || value.to != null) {
            output.encodeNullableSerializableElement(classDesc, 1, String.serializer(), value.to)
        }
        output.endStructure(classDesc)
    }

    override fun deserialize(decoder: Decoder): BoostProtocolRouteDto {
        val classDesc = descriptor
        val input = decoder.beginStructure(classDesc)
        var seen1 = 0
        var fromValue: String? = null
        var toValue: String? = null
        var shouldContinue = true
        while (shouldContinue) {
            // Elements may arrive in either order; an index outside 0..1 ends decoding with
            // UnknownFieldException.
            when (val index = input.decodeElementIndex(classDesc)) {
                CompositeDecoder.DECODE_DONE -> shouldContinue = false
                0 -> {
                    fromValue = input.decodeNullableSerializableElement(classDesc, 0, String.serializer(), fromValue)
                    seen1 = seen1 or 1
                }
                1 -> {
                    toValue = input.decodeNullableSerializableElement(classDesc, 1, String.serializer(), toValue)
                    seen1 = seen1 or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(classDesc)
        // No presence check is made, so {} decodes to BoostProtocolRouteDto(null, null).
        return BoostProtocolRouteDto(fromValue, toValue)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // One String serializer instance is reused for both entries, each wrapped as nullable to
        // match the nullable fields.
        val ksSerStringSerializer = String.serializer()
        return arrayOf(
            ksSerStringSerializer
                .nullable,
            ksSerStringSerializer
                .nullable
        )
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}

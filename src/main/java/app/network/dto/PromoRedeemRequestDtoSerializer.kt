/*
 * Hand-written kotlinx.serialization serializer for PromoRedeemRequestDto, whose single required
 * string element, code, is always written and must appear when decoding. A missing code raises
 * MissingFieldException naming the field and the serial name, and an unexpected element index
 * raises SerializationException.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object PromoRedeemRequestDtoSerializer : GeneratedSerializer<app.network.dto.PromoRedeemRequestDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.PromoRedeemRequestDto", this, 1).apply {
            // false marks code as required, so its absence is treated as an error rather than
            // filled with a default.
            addElement("code", false)
        }

    override fun serialize(encoder: Encoder, value: app.network.dto.PromoRedeemRequestDto) {
        val output = encoder.beginStructure(descriptor)
        // Written unconditionally, since the element has no default to skip.
        output.encodeStringElement(descriptor, 0, value.code)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): app.network.dto.PromoRedeemRequestDto {
        val input = decoder.beginStructure(descriptor)
        var code: String? = null
        var done = false
        while (!done) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> done = true
                // If index 0 comes back twice, the later string replaces the earlier one.
                0 -> code = input.decodeStringElement(descriptor, 0)
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        input.endStructure(descriptor)
        return app.network.dto.PromoRedeemRequestDto(
            code = code ?: throw MissingFieldException("code", descriptor.serialName)
        )
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())
}

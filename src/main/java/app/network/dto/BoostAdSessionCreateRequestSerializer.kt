/*
 * Serializes a request body with one required string, written and read under the name
 * idempotency_key. Encoding always writes it as element 0. Decoding reads elements until
 * DECODE_DONE and marks each read in a bit mask, then throws MissingFieldException if the key
 * never appeared.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object BoostAdSessionCreateRequestSerializer : KSerializer<BoostAdSessionCreateRequestDto> {

    /**
     * This is the descriptor's only element, so index 0 in both serialize and deserialize refers
     * to it.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.network.BoostAdSessionCreateRequestDto") {
        element("idempotency_key", String.serializer().descriptor, isOptional = false)
    }

    override fun serialize(encoder: Encoder, value: BoostAdSessionCreateRequestDto) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.idempotencyKey)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): BoostAdSessionCreateRequestDto {
        val composite = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read.
        var bitMask0 = 0
        var field0: kotlin.String? = null
        while (true) {
            // Indices arrive in input order; if the decoder reports index 0 twice, the later value
            // overwrites field0.
            when (val i = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    field0 = composite.decodeStringElement(descriptor, 0)
                    bitMask0 = bitMask0 or (1 shl 0)
                }
                else -> throw UnknownFieldException(i)
            }
        }
        composite.endStructure(descriptor)
        // The cast only drops nullability: a set bit means field0 was assigned by
        // decodeStringElement, which returns a non-null String.
        return BoostAdSessionCreateRequestDto(
            idempotencyKey = (if (bitMask0 and (1 shl 0) != 0) field0 else throw MissingFieldException("idempotency_key", descriptor.serialName)) as kotlin.String,
        )
    }
}

/*
 * Serializes a page of messages with three optional elements: items, next_cursor and unread_count.
 * serialize omits any element still at its default (empty list, null or 0) unless the encoder asks
 * for defaults through shouldEncodeElementDefault. deserialize fills each absent element with that
 * same default, so an empty object decodes to an empty page with no cursor and zero unread.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object MessageListResponseSerializer : KSerializer<MessageListResponseDto> {

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.network.MessageListResponseDto") {
        element("items", ListSerializer(app.main.MessageDto.serializer()).descriptor, isOptional = true)
        // next_cursor is nullable, so an explicit null in the input decodes as null and looks the
        // same as an absent key.
        element("next_cursor", String.serializer().nullable.descriptor, isOptional = true)
        element("unread_count", Int.serializer().descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: MessageListResponseDto) {
        val composite = encoder.beginStructure(descriptor)
        // The default check uses equality, so any empty list is skipped, not only the emptyList
        // instance. When the encoder wants defaults, all three elements are written. Example:
        // items empty, cursor null and unread 3 encodes only unread_count.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.items != emptyList<app.main.MessageDto>()) {
            composite.encodeSerializableElement(descriptor, 0, ListSerializer(app.main.MessageDto.serializer()), value.items)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.nextCursor != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.nextCursor)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.unreadCount != 0) {
            composite.encodeIntElement(descriptor, 2, value.unreadCount)
        }
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): MessageListResponseDto {
        val composite = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read.
        var bitMask0 = 0
        var field0: kotlin.collections.List<app.main.MessageDto>? = null
        var field1: kotlin.String? = null
        // The starting value 0 matches the default applied when unread_count is absent.
        var field2 = 0
        while (true) {
            when (val i = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    field0 = composite.decodeSerializableElement(descriptor, 0, ListSerializer(app.main.MessageDto.serializer()), field0)
                    bitMask0 = bitMask0 or (1 shl 0)
                }
                1 -> {
                    field1 = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), field1)
                    bitMask0 = bitMask0 or (1 shl 1)
                }
                2 -> {
                    field2 = composite.decodeIntElement(descriptor, 2)
                    bitMask0 = bitMask0 or (1 shl 2)
                }
                else -> throw UnknownFieldException(i)
            }
        }
        composite.endStructure(descriptor)
        // Each absent element falls back to the same default that serialize skips, so encoding and
        // then decoding round-trips. The cast on items only drops nullability, because a set bit
        // means field0 came from a non-null list decode.
        return MessageListResponseDto(
            items = (if (bitMask0 and (1 shl 0) != 0) field0 else emptyList()) as kotlin.collections.List<app.main.MessageDto>,
            nextCursor = (if (bitMask0 and (1 shl 1) != 0) field1 else null),
            unreadCount = (if (bitMask0 and (1 shl 2) != 0) field2 else 0),
        )
    }
}

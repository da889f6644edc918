/*
 * Converts an object with the optional keys message, a String, and received, an Int, to and from
 * the value type. serialize writes each key only when it is non-null or when the encoder requests
 * defaults. deserialize gathers the keys in any order, sets one bit in mask for each key it sees,
 * and leaves absent ones null.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object MessageResponseDtoSerializer : GeneratedSerializer<MessageResponseDto> {
    override val descriptor: SerialDescriptor
        get() = SerializerKey

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, value: MessageResponseDto) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.message != null) {
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.message)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.received != null) {
            // received goes through Int.serializer(), so it is written as a number, not a string.
            output.encodeNullableSerializableElement(descriptor, 1, Int.serializer(), value.received)
        }
        output.endStructure(descriptor)
    }

    /**
     * The order must match the addElement calls, because the descriptor builds its element
     * descriptors from this array.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        Int.serializer().nullable,
    )

    override fun deserialize(decoder: Decoder): MessageResponseDto {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        var message: String? = null
        var received: Int? = null
        var mask = 0
        var index = 1
        // For example, input with both keys gives mask 0x1 or 0x2, which is 0x3. An index other
        // than 0, 1 or -1 throws UnknownFieldException.
        while (index != 0) {
            when (val item = input.decodeElementIndex(descriptor)) {
                -1 -> index = 0
                0 -> {
                    message = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), message)
                    mask = mask or 0x1
                }
                1 -> {
                    // A JSON number outside Int range, or one with a fraction, is rejected by the
                    // decoder before it reaches received.
                    received = input.decodeNullableSerializableElement(descriptor, 1, Int.serializer(), received)
                    mask = mask or 0x2
                }
                else -> throw UnknownFieldException(item)
            }
        }
        input.endStructure(descriptor)
        return MessageResponseDto(message, mask, received)
    }

    /**
     * Both elements are flagged optional, so an empty object decodes with message and received
     * both null.
     */
    private val SerializerKey = PluginGeneratedSerialDescriptor(
        "com.elteto.core.network.MessageResponseDto",
        this,
        2,
    ).apply {
        addElement("message", true)
        addElement("received", true)
    }
}

/*
 * Encodes and decodes DirectCheckoutSessionResponseDto as three optional nullable strings: url,
 * session_id and status. Decoding reads elements in whatever order the decoder yields them,
 * records each seen index in a bitmask and passes that mask to the constructor. Encoding skips a
 * null field unless the format asks for defaults.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object DirectCheckoutSessionResponseDtoSerializer : GeneratedSerializer<DirectCheckoutSessionResponseDto> {
    /**
     * All three elements are flagged optional, so decoding accepts input that lacks any of them.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.DirectCheckoutSessionResponseDto", this, 3).also { desc ->
        desc.addElement("url", true)
        desc.addElement("session_id", true)
        desc.addElement("status", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The order must match the element indices above; each slot accepts null.
        return arrayOf(String.serializer().nullable, String.serializer().nullable, String.serializer().nullable)
    }

    override fun deserialize(decoder: Decoder): DirectCheckoutSessionResponseDto {
        val serialDesc: SerialDescriptor = descriptor
        val input = decoder.beginStructure(serialDesc)
        var tmpUrl: String? = null
        var t = true
        var index = 0
        var tmpSessionId: String? = null
        var tmpStatus: String? = null
        while (t) {
            // The decoder returns -1 once no elements remain, which clears t and ends the loop.
            val inputElementIndex: Int = input.decodeElementIndex(serialDesc)
            when (inputElementIndex) {
                -1 -> t = false
                0 -> {
                    // A repeated url key decodes again and overwrites tmpUrl.
                    tmpUrl = input.decodeNullableSerializableElement(serialDesc, 0, String.serializer(), tmpUrl)
                    // The bits are url 1, session_id 2 and status 4, so input with only url and
                    // status yields 5.
                    index = index or 1
                }
                1 -> {
                    tmpSessionId = input.decodeNullableSerializableElement(serialDesc, 1, String.serializer(), tmpSessionId)
                    index = index or 2
                }
                2 -> {
                    tmpStatus = input.decodeNullableSerializableElement(serialDesc, 2, String.serializer(), tmpStatus)
                    index = index or 4
                }
                else -> throw UnknownFieldException(inputElementIndex)
            }
        }
        input.endStructure(serialDesc)
        // The mask goes in first so the constructor can tell which properties were present in the
        // input.
        return DirectCheckoutSessionResponseDto(index, tmpUrl, tmpSessionId, tmpStatus)
    }

    override fun serialize(
        encoder: Encoder,
        value: DirectCheckoutSessionResponseDto
    ) {
        val serialDesc: SerialDescriptor = descriptor
        val output: CompositeEncoder = encoder.beginStructure(serialDesc)
        // A null url is left out unless the encoder reports that defaults should be encoded; a
        // non-null url is always written.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || value.url != null) {
            output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), value.url)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || value.sessionId != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, String.serializer(), value.sessionId)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || value.status != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, String.serializer(), value.status)
        }
        output.endStructure(serialDesc)
    }
}

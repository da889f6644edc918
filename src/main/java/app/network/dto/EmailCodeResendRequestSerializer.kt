/*
 * Reads and writes a two-string request, with email declared required and purpose optional in the
 * descriptor. Writing always emits both keys, and reading records in a bitmask which keys were
 * seen and hands that mask to the constructor with the strings, which may be null.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

public object EmailCodeResendRequestSerializer : GeneratedSerializer<EmailCodeResendRequest> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.EmailCodeResendRequest", this, 2).apply {
        // false makes email required and true makes purpose optional; indices 0 and 1 match the
        // element calls in serialize and deserialize.
        addElement("email", false)
        addElement("purpose", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer, StringSerializer)

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, `value`: EmailCodeResendRequest) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.email)
        output.encodeStringElement(descriptor, 1, value.purpose)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): EmailCodeResendRequest {
        var email: String? = null
        var purpose: String? = null
        var bitMask0 = 0
        val input = decoder.beginStructure(descriptor)
        var loop = true
        while(loop) {
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                0 -> {
                    email = input.decodeStringElement(descriptor, 0)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    purpose = input.decodeStringElement(descriptor, 1)
                    bitMask0 = bitMask0 or 0x2
                }
                -1 -> loop = false
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // No missing-field check runs in this method. For input holding only email, bitMask0 ends
        // as 0x1 and purpose stays null, and both reach the constructor as seen1 and purpose.
        return EmailCodeResendRequest(
            seen1 = bitMask0,
            email = email,
            purpose = purpose,
        )
    }
}

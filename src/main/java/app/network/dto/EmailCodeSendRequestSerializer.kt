/*
 * Converts EmailCodeSendRequest to and from four string elements: email, purpose, platform and
 * device_id. Decoding collects the elements in any order, then requires email and device_id and
 * fills purpose and platform from the constructor defaults. Encoding always writes all four.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Hand-written serializer for `EmailCodeSendRequest`.
 */
object EmailCodeSendRequestSerializer : GeneratedSerializer<EmailCodeSendRequest> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.elteto.core.network.EmailCodeSendRequest",
        this,
        4,
    ).apply {
        // Indices 0–3 follow this order and must match the when branches and the encode calls
        // below. The false flags mark email and device_id as required.
        addElement("email", false)
        addElement("purpose", true)
        addElement("platform", true)
        addElement("device_id", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
    )

    override fun deserialize(decoder: Decoder): EmailCodeSendRequest {
        val dec = decoder.beginStructure(descriptor)
        var email: String? = null
        var purpose: String? = null
        var platform: String? = null
        var deviceId: String? = null
        loop@ while (true) {
            // Elements may arrive in any order or repeat. A repeated key overwrites the earlier
            // value, and any other index throws UnknownFieldException.
            when (val index = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> email = dec.decodeStringElement(descriptor, 0)
                1 -> purpose = dec.decodeStringElement(descriptor, 1)
                2 -> platform = dec.decodeStringElement(descriptor, 2)
                3 -> deviceId = dec.decodeStringElement(descriptor, 3)
                else -> throw UnknownFieldException(index)
            }
        }
        dec.endStructure(descriptor)
        // Email is checked before device_id, so input that lacks both reports email as the missing
        // field.
        val requiredEmail = email ?: throw MissingFieldException("email", descriptor.serialName)
        val requiredDeviceId = deviceId ?: throw MissingFieldException("device_id", descriptor.serialName)
        // Optional fields keep the constructor defaults when absent.
        val defaults = EmailCodeSendRequest(email = requiredEmail, deviceId = requiredDeviceId)
        // For example, {"email":"a@b","device_id":"d"} takes purpose and platform from the
        // defaults instance. A supplied purpose replaces only that one field.
        return EmailCodeSendRequest(
            email = requiredEmail,
            purpose = purpose ?: defaults.purpose,
            platform = platform ?: defaults.platform,
            deviceId = requiredDeviceId,
        )
    }

    override fun serialize(encoder: Encoder, value: EmailCodeSendRequest) {
        val enc = encoder.beginStructure(descriptor)
        // All four fields are written every time, so the optional fields appear in the output even
        // when they hold their defaults.
        enc.encodeStringElement(descriptor, 0, value.email)
        enc.encodeStringElement(descriptor, 1, value.purpose)
        enc.encodeStringElement(descriptor, 2, value.platform)
        enc.encodeStringElement(descriptor, 3, value.deviceId)
        enc.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> =
        emptyArray()
}

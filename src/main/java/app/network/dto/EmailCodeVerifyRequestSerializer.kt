/*
 * Writes and reads the email code verification request as a six-element structure whose serial
 * names include the snake_case keys app_version and device_id. serialize always writes the first
 * five strings and adds device_id only when it is non-null or the encoder encodes defaults.
 * deserialize collects whichever elements arrive and records each one in a bit mask. It then
 * passes that mask with the raw values to the EmailCodeVerifyRequestDto constructor. The
 * descriptor's element order is shared with childSerializers and the index branches below.
 */
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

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

object EmailCodeVerifyRequestSerializer : GeneratedSerializer<EmailCodeVerifyRequestDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.EmailCodeVerifyRequest", this, 6).apply {
            addElement("email", false)
            addElement("code", false)
            addElement("product", true)
            addElement("platform", true)
            addElement("app_version", false)
            addElement("device_id", true)
        }

    override fun serialize(encoder: Encoder, value: EmailCodeVerifyRequestDto) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        composite.encodeStringElement(desc, 0, value.email)
        composite.encodeStringElement(desc, 1, value.code)
        composite.encodeStringElement(desc, 2, value.product)
        composite.encodeStringElement(desc, 3, value.platform)
        composite.encodeStringElement(desc, 4, value.appVersion)
        if (composite.shouldEncodeElementDefault(desc, 5) || value.deviceId != null) {
            composite.encodeNullableSerializableElement(desc, 5, String.serializer(), value.deviceId)
        }
        composite.endStructure(desc)
    }

    override fun deserialize(decoder: Decoder): EmailCodeVerifyRequestDto {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        // All locals start as null, so a field that never arrives reaches the constructor as null,
        // and only its missing bit in mask shows it.
        var email: String? = null
        var code: String? = null
        var product: String? = null
        var platform: String? = null
        var appVersion: String? = null
        var deviceId: String? = null
        var mask = 0
        var active = true
        while (active) {
            // Each branch sets one bit: email 1, code 2, product 4, platform 8, app_version 16,
            // device_id 32.
            when (val index = composite.decodeElementIndex(desc)) {
                -1 -> active = false
                0 -> {
                    email = composite.decodeStringElement(desc, 0)
                    mask = mask or 1
                }
                1 -> {
                    code = composite.decodeStringElement(desc, 1)
                    mask = mask or 2
                }
                2 -> {
                    product = composite.decodeStringElement(desc, 2)
                    mask = mask or 4
                }
                3 -> {
                    platform = composite.decodeStringElement(desc, 3)
                    mask = mask or 8
                }
                4 -> {
                    appVersion = composite.decodeStringElement(desc, 4)
                    mask = mask or 16
                }
                5 -> {
                    deviceId = composite.decodeNullableSerializableElement(desc, 5, String.serializer(), deviceId)
                    mask = mask or 32
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(desc)
        // Example: input with only email, code and app_version yields mask 1 + 2 + 16 = 19, with
        // product, platform and deviceId null.
        return EmailCodeVerifyRequestDto(mask, email, code, product, platform, appVersion, deviceId)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * Five plain string serializers and then a nullable one, matching descriptor indices 0 to 5.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val string = String.serializer()
        return arrayOf(string, string, string, string, string, string.nullable)
    }
}

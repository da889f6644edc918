/*
 * Converts FeedbackRequestDto to and from a six-element object. "type", "subject" and "message"
 * are required strings; "platform", "app_version" and "device_info" are optional nullable strings.
 * Several things follow the same element order: the descriptor's optional flags, the child
 * serializer array, and the index branches in deserialize and serialize. Changing one of them
 * means changing the others in step. Decoding records every key it reads in a bit mask and passes
 * that mask, with the values, to the DTO's seen0 constructor.
 */
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
// The plugin's descriptor class and empty serializer array are internal to the library.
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
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object FeedbackRequestDtoSerializer : GeneratedSerializer<FeedbackRequestDto>
{
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.FeedbackRequestDto", this,6).apply {
        // false marks the element as required in the descriptor.
        addElement("type", false)
        addElement("subject", false)
        addElement("message", false)
        addElement("platform", true)
        addElement("app_version", true)
        addElement("device_info", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // One String serializer instance is reused. The last three entries are its nullable form,
        // matching the three optional elements.
        val stringSerializer = String.serializer()
        return arrayOf(
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable
        )
    }

    override fun deserialize(decoder: Decoder): FeedbackRequestDto
    {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        // Bits 1, 2 and 4 stand for the required elements, and 0x8, 0x10 and 0x20 for the optional
        // ones. Input with type, subject, message and platform gives 1|2|4|8 = 15.
        var seen = 0
        // Required strings are held in nullable locals because their values are only known once
        // their keys have been read.
        var type = null as String?
        var subject = null as String?
        var message = null as String?
        var platform = null as String?
        var appVersion = null as String?
        var deviceInfo = null as String?
        var reading = true
        while (reading) {
            val index = input.decodeElementIndex(desc)
            when (index) {
                 -1 -> reading = false
                0 -> {
                    // Required elements are read as plain strings, with no nullable wrapper.
                    type = input.decodeStringElement(desc, 0)
                    seen = seen or 1
                }

                 1 -> {
                    subject = input.decodeStringElement(desc, 1)
                    seen = seen or 2
                }

                 2 -> {
                    message = input.decodeStringElement(desc, 2)
                    seen = seen or 4
                }

                 3 -> {
                    // Optional elements go through the nullable path and get the previous value,
                    // so a repeated key is decoded again with it.
                    platform = input.decodeNullableSerializableElement(desc, 3, String.serializer(), platform) as String?
                    seen = seen or 0x8
                }

                 4 -> {
                    appVersion = input.decodeNullableSerializableElement(desc, 4, String.serializer(), appVersion) as String?
                    seen = seen or 0x10
                }

                 5 -> {
                    deviceInfo = input.decodeNullableSerializableElement(desc, 5, String.serializer(), deviceInfo) as String?
                    seen = seen or 0x20
                }

                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(desc)
        return FeedbackRequestDto(seen0 = seen, type = type, subject = subject, message = message, platform = platform, appVersion = appVersion, deviceInfo = deviceInfo)
    }

    override fun serialize(encoder: Encoder, value: FeedbackRequestDto)
    {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        // The three required fields are written every time, whatever the defaults setting.
        output.encodeStringElement(desc, 0, value.type)
        output.encodeStringElement(desc, 1, value.subject)
        output.encodeStringElement(desc, 2, value.message)
        // Optional fields are written only when they are non-null or when the format encodes
        // defaults. A request with all three left null produces just type, subject and message.
        if (output.shouldEncodeElementDefault(desc, 3) || value.platform != null) {
            output.encodeNullableSerializableElement(desc, 3, String.serializer(), value.platform)
        }
        if (output.shouldEncodeElementDefault(desc, 4) || value.appVersion != null) {
            output.encodeNullableSerializableElement(desc, 4, String.serializer(), value.appVersion)
        }
        if (output.shouldEncodeElementDefault(desc, 5) || value.deviceInfo != null) {
            output.encodeNullableSerializableElement(desc, 5, String.serializer(), value.deviceInfo)
        }
        output.endStructure(desc)
    }

    /**
     * Not generic, so no type-parameter serializers are needed.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return EMPTY_SERIALIZER_ARRAY
    }
}

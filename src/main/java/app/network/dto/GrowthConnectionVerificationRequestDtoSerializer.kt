/*
 * Serializes GrowthConnectionVerificationRequestDto as an object of six optional, nullable
 * elements: four strings, an Int count and a Boolean flag. Each element is addressed only by its
 * position. The descriptor order, the childSerializers array and the index branches in deserialize
 * and serialize must therefore stay aligned. Decoding fills one local per element and builds the
 * DTO from them by name. Encoding skips each null element unless the format requests defaults.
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

object GrowthConnectionVerificationRequestDtoSerializer : GeneratedSerializer<GrowthConnectionVerificationRequestDto>
{
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.GrowthConnectionVerificationRequestDto", this,6).apply {
        // Every element is flagged optional, so an empty object decodes into a DTO whose six
        // fields are all null.
        addElement("token", true)
        addElement("connection_id", true)
        addElement("node_id", true)
        addElement("device_id", true)
        addElement("https_success_count", true)
        addElement("verified", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Four nullable strings followed by a nullable Int and a nullable Boolean, matching
        // indices 0 to 5.
        val stringSerializer = String.serializer()
        return arrayOf(
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            Int.serializer().nullable,
            Boolean.serializer().nullable
        )
    }

    override fun deserialize(decoder: Decoder): GrowthConnectionVerificationRequestDto
    {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        // Each key read sets its own bit, from 1 for "token" up to 0x20 for "verified". Reading
        // token and verified gives 0x21.
        var seen = 0
        var token = null as String?
        var connectionId = null as String?
        var nodeId = null as String?
        var deviceId = null as String?
        var httpsSuccessCount = null as Int?
        var verified = null as Boolean?
        var reading = true
        while (reading) {
            // -1 marks the end of the object; an index above 5 throws UnknownFieldException.
            val index = input.decodeElementIndex(desc)
            when (index) {
                 -1 -> reading = false
                0 -> {
                    // The previously decoded value is passed in, so a repeated key goes through
                    // the serializer again with it available.
                    token = input.decodeNullableSerializableElement(desc, 0, String.serializer(), token) as String?
                    seen = seen or 1
                }

                 1 -> {
                    connectionId = input.decodeNullableSerializableElement(desc, 1, String.serializer(), connectionId) as String?
                    seen = seen or 2
                }

                 2 -> {
                    nodeId = input.decodeNullableSerializableElement(desc, 2, String.serializer(), nodeId) as String?
                    seen = seen or 4
                }

                 3 -> {
                    deviceId = input.decodeNullableSerializableElement(desc, 3, String.serializer(), deviceId) as String?
                    seen = seen or 0x8
                }

                 4 -> {
                    // The count is nullable, so an explicit null and an absent key both leave
                    // httpsSuccessCount null.
                    httpsSuccessCount = input.decodeNullableSerializableElement(desc, 4, Int.serializer(), httpsSuccessCount) as Int?
                    seen = seen or 0x10
                }

                 5 -> {
                    verified = input.decodeNullableSerializableElement(desc, 5, Boolean.serializer(), verified) as Boolean?
                    seen = seen or 0x20
                }

                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(desc)
        // Values go to the constructor by name; snake_case JSON keys such as "https_success_count"
        // end up in camelCase properties.
        return GrowthConnectionVerificationRequestDto(token = token, connectionId = connectionId, nodeId = nodeId, deviceId = deviceId, httpsSuccessCount = httpsSuccessCount, verified = verified)
    }

    override fun serialize(
        encoder: Encoder,
        value: GrowthConnectionVerificationRequestDto
    ) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        // Take a DTO with only verified = true and defaults off. This check and the next four skip
        // their elements, so the output is just "verified": true.
        if (output.shouldEncodeElementDefault(desc, 0) || value.token != null) {
            output.encodeNullableSerializableElement(desc, 0, String.serializer(), value.token)
        }
        if (output.shouldEncodeElementDefault(desc, 1) || value.connectionId != null) {
            output.encodeNullableSerializableElement(desc, 1, String.serializer(), value.connectionId)
        }
        if (output.shouldEncodeElementDefault(desc, 2) || value.nodeId != null) {
            output.encodeNullableSerializableElement(desc, 2, String.serializer(), value.nodeId)
        }
        if (output.shouldEncodeElementDefault(desc, 3) || value.deviceId != null) {
            output.encodeNullableSerializableElement(desc, 3, String.serializer(), value.deviceId)
        }
        if (output.shouldEncodeElementDefault(desc, 4) || value.httpsSuccessCount != null) {
            output.encodeNullableSerializableElement(desc, 4, Int.serializer(), value.httpsSuccessCount)
        }
        if (output.shouldEncodeElementDefault(desc, 5) || value.verified != null) {
            output.encodeNullableSerializableElement(desc, 5, Boolean.serializer(), value.verified)
        }
        output.endStructure(desc)
    }

    /**
     * The DTO has no type parameters, so this array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return EMPTY_SERIALIZER_ARRAY
    }
}

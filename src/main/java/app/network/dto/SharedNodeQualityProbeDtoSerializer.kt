/*
 * Converts SharedNodeQualityProbeDto to and from a structure of six optional, nullable string
 * elements: token, expires_at, connection_id, node_id, config_fingerprint and endpoint.
 * deserialize keeps one nullable local per element and sets bit 1 shl index in a mask as each
 * element arrives. It then passes the mask and the six locals to the DTO's constructor. serialize
 * leaves out each null element unless the encoder asks for default values, so a DTO whose fields
 * are all null can encode to an empty structure. expires_at is carried as a plain string, and no
 * parsing of it happens here.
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

/** Generated [KSerializer] for [SharedNodeQualityProbeDto]. */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SharedNodeQualityProbeDtoSerializer : GeneratedSerializer<SharedNodeQualityProbeDto> {
    /**
     * The true flag marks all six elements as optional. Their indices 0 to 5 must match the child
     * serializers, the when branches and the encode calls.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.SharedNodeQualityProbeDto", this, 6).apply {
            addElement("token", true)
            addElement("expires_at", true)
            addElement("connection_id", true)
            addElement("node_id", true)
            addElement("config_fingerprint", true)
            addElement("endpoint", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // One String serializer is shared and wrapped as nullable for every element, so an
        // explicit JSON null is accepted for any of them.
        val a = String.serializer()
        return arrayOf(a.nullable, a.nullable, a.nullable, a.nullable, a.nullable, a.nullable)
    }

    override fun deserialize(decoder: Decoder): SharedNodeQualityProbeDto {
        val descriptor = this.descriptor
        val input = decoder.beginStructure(descriptor)
        // Bit mask of the element indices read from the input.
        var seen = 0
        var token: String? = null
        var expiresAt: String? = null
        var connectionId: String? = null
        var nodeId: String? = null
        var configFingerprint: String? = null
        var endpoint: String? = null
        var loop = true
        while (loop) {
            // The loop ends on -1. An index outside 0 to 5 throws UnknownFieldException.
            when (val w = input.decodeElementIndex(descriptor)) {
                -1 -> loop = false
                0 -> {
                    // The current local is passed as the previous value, so a repeated key is
                    // decoded with what was read before it.
                    token = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), token)
                    seen = seen or 1
                }
                1 -> {
                    expiresAt = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), expiresAt)
                    seen = seen or 2
                }
                2 -> {
                    connectionId = input.decodeNullableSerializableElement(descriptor, 2, String.serializer(), connectionId)
                    seen = seen or 4
                }
                3 -> {
                    nodeId = input.decodeNullableSerializableElement(descriptor, 3, String.serializer(), nodeId)
                    seen = seen or 8
                }
                4 -> {
                    configFingerprint = input.decodeNullableSerializableElement(descriptor, 4, String.serializer(), configFingerprint)
                    // The mask bits past 8 are written in hex: index 4 sets 0x10 (16) and index 5
                    // sets 0x20 (32).
                    seen = seen or 0x10
                }
                5 -> {
                    endpoint = input.decodeNullableSerializableElement(descriptor, 5, String.serializer(), endpoint)
                    // For example, {"token":"t","endpoint":"e"} visits branches 0 and 5, giving
                    // seen = 0x01 or 0x20 = 0x21 (33). The other four locals stay null.
                    seen = seen or 0x20
                }
                else -> throw UnknownFieldException(w)
            }
        }
        input.endStructure(descriptor)
        // The constructor takes the mask first, then the six values in descriptor order.
        return SharedNodeQualityProbeDto(seen, token, expiresAt, connectionId, nodeId, configFingerprint, endpoint)
    }

    override fun serialize(encoder: Encoder, value: SharedNodeQualityProbeDto) {
        val dto = value
        val descriptor = this.descriptor
        val output = encoder.beginStructure(descriptor)
        // For example, when token is null and shouldEncodeElementDefault returns false, the token
        // key is omitted. A token of "t" is written either way.
        if (output.shouldEncodeElementDefault(descriptor, 0) || dto.token != null) {
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), dto.token)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || dto.expiresAt != null) {
            output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), dto.expiresAt)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || dto.connectionId != null) {
            output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), dto.connectionId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || dto.nodeId != null) {
            output.encodeNullableSerializableElement(descriptor, 3, String.serializer(), dto.nodeId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || dto.configFingerprint != null) {
            output.encodeNullableSerializableElement(descriptor, 4, String.serializer(), dto.configFingerprint)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || dto.endpoint != null) {
            output.encodeNullableSerializableElement(descriptor, 5, String.serializer(), dto.endpoint)
        }
        // The structure is closed after the last conditional element, even if every element was
        // skipped.
        output.endStructure(descriptor)
    }
}

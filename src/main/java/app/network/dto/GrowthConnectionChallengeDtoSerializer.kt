/*
 * Maps GrowthConnectionChallengeDto to and from a structured format through six optional elements:
 * four nullable strings (token, connection_id, node_id, expires_at) followed by two nullable ints.
 * expires_at is carried as text and not parsed here. The descriptor, childSerializers, deserialize
 * and serialize all address elements by the same indices 0 to 5, so a field change must be made in
 * each. The file-level OptIn covers the internal and experimental serialization APIs this
 * serializer uses.
 */
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
// The plugin's descriptor class is internal to the library.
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

public object GrowthConnectionChallengeDtoSerializer : GeneratedSerializer<GrowthConnectionChallengeDto> {
    /**
     * The count 6 must match the addElement calls. Every key is optional, so an empty object
     * decodes to a DTO whose six properties are all null.
     */
    override val descriptor: SerialDescriptor = run {
        val pluginDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.GrowthConnectionChallengeDto", this, 6)
        pluginDescriptor.addElement("token", true)
        pluginDescriptor.addElement("connection_id", true)
        pluginDescriptor.addElement("node_id", true)
        pluginDescriptor.addElement("expires_at", true)
        pluginDescriptor.addElement("minimum_duration_seconds", true)
        pluginDescriptor.addElement("minimum_https_success_count", true)
        pluginDescriptor
    }

    /**
     * Order must match the descriptor: entries 0 to 3 are strings and entries 4 and 5 are ints.
     * Each is nullable so an explicit null in the input is accepted.
     */
    public override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        val intSerializer = Int.serializer()
        return arrayOf(
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            intSerializer.nullable,
            intSerializer.nullable,
        )
    }

    /**
     * Example: an object holding token and minimum_duration_seconds 30 reports indices 0 and 4.
     * That sets token and minimumDurationSeconds = 30, and leaves connectionId, nodeId, expiresAt
     * and minimumHttpsSuccessCount null.
     */
    public override fun deserialize(decoder: Decoder): GrowthConnectionChallengeDto {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        var token: String? = null
        var connectionId: String? = null
        var nodeId: String? = null
        var expiresAt: String? = null
        var minimumDurationSeconds: Int? = null
        var minimumHttpsSuccessCount: Int? = null

        loop@ while (true) {
            // -1 ends the loop; any index outside 0 to 5 throws UnknownFieldException.
            when (val i = composite.decodeElementIndex(desc)) {
                -1 -> break@loop
                0 -> token = composite.decodeNullableSerializableElement(desc, 0, String.serializer(), token)
                1 -> connectionId = composite.decodeNullableSerializableElement(desc, 1, String.serializer(), connectionId)
                2 -> nodeId = composite.decodeNullableSerializableElement(desc, 2, String.serializer(), nodeId)
                3 -> expiresAt = composite.decodeNullableSerializableElement(desc, 3, String.serializer(), expiresAt)
                4 -> minimumDurationSeconds = composite.decodeNullableSerializableElement(desc, 4, Int.serializer(), minimumDurationSeconds)
                5 -> minimumHttpsSuccessCount = composite.decodeNullableSerializableElement(desc, 5, Int.serializer(), minimumHttpsSuccessCount)
                else -> throw UnknownFieldException(i)
            }
        }
        // The structure is finished before the DTO is built from the locals, with no validation of
        // the values read.
        composite.endStructure(desc)
        return GrowthConnectionChallengeDto(
            token = token,
            connectionId = connectionId,
            nodeId = nodeId,
            expiresAt = expiresAt,
            minimumDurationSeconds = minimumDurationSeconds,
            minimumHttpsSuccessCount = minimumHttpsSuccessCount,
        )
    }

    /**
     * Non-null properties are always written, in index order. A null property is skipped unless
     * the format asks for defaults; for Json this is encodeDefaults.
     */
    public override fun serialize(encoder: Encoder, value: GrowthConnectionChallengeDto) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        if (composite.shouldEncodeElementDefault(desc, 0) || value.token != null) {
            composite.encodeNullableSerializableElement(desc, 0, String.serializer(), value.token)
        }
        if (composite.shouldEncodeElementDefault(desc, 1) || value.connectionId != null) {
            composite.encodeNullableSerializableElement(desc, 1, String.serializer(), value.connectionId)
        }
        if (composite.shouldEncodeElementDefault(desc, 2) || value.nodeId != null) {
            composite.encodeNullableSerializableElement(desc, 2, String.serializer(), value.nodeId)
        }
        if (composite.shouldEncodeElementDefault(desc, 3) || value.expiresAt != null) {
            composite.encodeNullableSerializableElement(desc, 3, String.serializer(), value.expiresAt)
        }
        if (composite.shouldEncodeElementDefault(desc, 4) || value.minimumDurationSeconds != null) {
            // The int entries use the same guard as the strings, so a null count is omitted by
            // default rather than written as zero.
            composite.encodeNullableSerializableElement(desc, 4, Int.serializer(), value.minimumDurationSeconds)
        }
        if (composite.shouldEncodeElementDefault(desc, 5) || value.minimumHttpsSuccessCount != null) {
            composite.encodeNullableSerializableElement(desc, 5, Int.serializer(), value.minimumHttpsSuccessCount)
        }
        composite.endStructure(desc)
    }

    /**
     * No type parameters, so the inherited empty array is returned.
     */
    public override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return super.typeParametersSerializers()
    }
}

/*
 * Converts GroupedServerListResponseDto to and from a structured format with six optional
 * elements. The servers list takes its serializer from the DTO's own fieldSerializers, and the
 * five nullable nested objects use their own serializers. The descriptor, childSerializers and
 * both directions share one index order. Unlike the nullable fields, servers is never null in the
 * result: when nothing was read for it, an empty list takes its place.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * The casts are needed because fieldSerializers holds serializers of unknown type; they only hold
 * if entry 0 really serializes a list.
 */
@Suppress("UNCHECKED_CAST")
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object GroupedServerListResponseDtoSerializer : GeneratedSerializer<GroupedServerListResponseDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.acme.core.network.GroupedServerListResponseDto", this, 6).apply {
            addElement("servers", true)
            addElement("network_access", true)
            addElement("auto_connect", true)
            addElement("acceptance_session", true)
            addElement("growth_acceptance", true)
            addElement("auto_select", true)
        }

    /**
     * Entry 0 comes from the DTO rather than being built here, so the servers element type is
     * whatever fieldSerializers[0] handles.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        GroupedServerListResponseDto.fieldSerializers[0],
        NetworkAccessDtoSerializer.nullable,
        SharedNodeAutoConnectDtoSerializer.nullable,
        SharedNodeAcceptanceSessionSerializer.nullable,
        GrowthAcceptancePoolDtoSerializer.nullable,
        k7.q_2.a.nullable
    )

    override fun deserialize(decoder: Decoder): GroupedServerListResponseDto {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Despite the name, this is the serializer array; the decoded list lives in
        // decodedServers.
        val servers = GroupedServerListResponseDto.fieldSerializers
        var decodedServers: List<*>? = null
        var networkAccess: NetworkAccessDto? = null
        var autoConnect: SharedNodeAutoConnectDto? = null
        var acceptanceSession: SharedNodeAcceptanceSession? = null
        var growthAcceptance: GrowthAcceptancePoolDto? = null
        var autoSelect: k7.n_2? = null
        var bitMask = 0
        var keepLoading = true
        while (keepLoading) {
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                -1 -> keepLoading = false
                0 -> {
                    // servers uses the non-nullable decode, so this assignment never stores null;
                    // a repeated key is decoded again and replaces the earlier list.
                    decodedServers = compositeDecoder.decodeSerializableElement(descriptor, 0, servers[0] as KSerializer<List<*>>, decodedServers)
                    bitMask = bitMask or 1
                }
                1 -> {
                    // The remaining five elements accept an explicit null, which leaves the field
                    // null, the same as a missing key.
                    networkAccess = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, NetworkAccessDtoSerializer, networkAccess) as NetworkAccessDto?
                    bitMask = bitMask or 2
                }
                2 -> {
                    autoConnect = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, SharedNodeAutoConnectDtoSerializer, autoConnect) as SharedNodeAutoConnectDto?
                    bitMask = bitMask or 4
                }
                3 -> {
                    acceptanceSession = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, SharedNodeAcceptanceSessionSerializer, acceptanceSession) as SharedNodeAcceptanceSession?
                    bitMask = bitMask or 8
                }
                4 -> {
                    growthAcceptance = compositeDecoder.decodeNullableSerializableElement(descriptor, 4, GrowthAcceptancePoolDtoSerializer, growthAcceptance) as GrowthAcceptancePoolDto?
                    bitMask = bitMask or 16
                }
                5 -> {
                    autoSelect = compositeDecoder.decodeNullableSerializableElement(descriptor, 5, k7.q_2.a, autoSelect) as k7.n_2?
                    bitMask = bitMask or 32
                }
                else -> throw UnknownFieldException(index)
            }
        }
        compositeDecoder.endStructure(descriptor)
        // A missing servers key leaves decodedServers null, and the elvis operator turns that into
        // an empty list, so the constructor never sees null for it.
        return GroupedServerListResponseDto((decodedServers ?: emptyList<Nothing>()) as List<Nothing>, networkAccess, autoConnect, acceptanceSession, growthAcceptance, autoSelect)
    }

    override fun serialize(encoder: Encoder, value: GroupedServerListResponseDto) {
        val dto = value
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        // servers is written when non-empty or when the encoder asks for defaults, so an empty
        // list is left out by default and decoding the result yields the same empty list.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || dto.servers != emptyList<Any?>()) {
            compositeEncoder.encodeSerializableElement(descriptor, 0, GroupedServerListResponseDto.fieldSerializers[0] as KSerializer<List<*>>, dto.servers)
        }
        // Each nullable element follows the same rule: null values are skipped unless defaults are
        // encoded.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || dto.networkAccess != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 1, NetworkAccessDtoSerializer, dto.networkAccess)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || dto.autoConnect != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 2, SharedNodeAutoConnectDtoSerializer, dto.autoConnect)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || dto.acceptanceSession != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 3, SharedNodeAcceptanceSessionSerializer, dto.acceptanceSession)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || dto.growthAcceptance != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 4, GrowthAcceptancePoolDtoSerializer, dto.growthAcceptance)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || dto.autoSelect != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 5, k7.q_2.a, dto.autoSelect)
        }
        compositeEncoder.endStructure(descriptor)
    }

    /**
     * No type parameters, so there is nothing to return.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

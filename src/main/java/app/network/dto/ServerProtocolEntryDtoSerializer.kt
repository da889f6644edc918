/*
 * Converts ServerProtocolEntryDto to and from a structured format through kotlinx.serialization.
 * protocol, port and status are required keys, while node_id and config are optional, and the
 * descriptor's index order ties together childSerializers, deserialize and serialize. Decoding
 * records each arriving key as a bit in a presence mask and passes that mask, together with the
 * values, to the DTO's constructor. Encoding writes the three required keys every time, and writes
 * the optional ones only when they are non-null or when the format asks for defaults.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object ServerProtocolEntryDtoSerializer : kotlinx.serialization.internal.GeneratedSerializer<ServerProtocolEntryDto> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor
    init {
        // There are five elements with indices 0 to 4. false marks a key required and true marks
        // it optional.
        val serialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.elteto.core.network.ServerProtocolEntryDto", this, 5)
        serialDescriptor.addElement("protocol", false)
        serialDescriptor.addElement("node_id", true)
        serialDescriptor.addElement("port", false)
        serialDescriptor.addElement("status", false)
        serialDescriptor.addElement("config", true)
        descriptor = serialDescriptor
    }
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        // config is delegated to ServerConfigDtoSerializer and, like node_id, is wrapped with
        // nullable.
        val elementSerializers = arrayOf<KSerializer<*>>(
            String.serializer(),
            String.serializer().nullable,
            Int.serializer(),
            String.serializer(),
            ServerConfigDtoSerializer.nullable
        )
        return elementSerializers
    }
    override fun deserialize(decoder: Decoder): ServerProtocolEntryDto {
        val composite = decoder.beginStructure(descriptor)
        // For example, {"protocol":"x","port":443,"status":"up"} sets bits 1, 4 and 8, so seen =
        // 13, and nodeId and config stay null.
        var seen = 0
        var port = 0
        // protocol and status start as null. If either key is missing, its bit (1 or 8) stays
        // clear in the mask handed to the constructor.
        var protocol: String? = null
        var nodeId: String? = null
        var status: String? = null
        var config: ServerConfigDto? = null
        var reading = true
        while (reading) {
            val index = composite.decodeElementIndex(descriptor)
            when (index) {
                -1 -> reading = false
                0 -> {
                    // Required strings use decodeStringElement, which yields a non-null String.
                    protocol = composite.decodeStringElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    nodeId = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), nodeId)
                    seen = seen or 2
                }
                2 -> {
                    port = composite.decodeIntElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    status = composite.decodeStringElement(descriptor, 3)
                    seen = seen or 8
                }
                4 -> {
                    config = composite.decodeNullableSerializableElement(descriptor, 4, ServerConfigDtoSerializer, config)
                    seen = seen or 16
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // The mask is the first argument, followed by the values in element order.
        return ServerProtocolEntryDto(seen, protocol, nodeId, port, status, config)
    }
    override fun serialize(encoder: Encoder, value: ServerProtocolEntryDto) {
        val composite = encoder.beginStructure(descriptor)
        // Required keys are written unconditionally, with the optional node_id and config
        // interleaved at their index positions.
        composite.encodeStringElement(descriptor, 0, value.protocol)
        val nodeId = value.nodeId
        if (composite.shouldEncodeElementDefault(descriptor, 1) || nodeId != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), nodeId)
        }
        composite.encodeIntElement(descriptor, 2, value.port)
        composite.encodeStringElement(descriptor, 3, value.status)
        val config = value.config
        if (composite.shouldEncodeElementDefault(descriptor, 4) || config != null) {
            composite.encodeNullableSerializableElement(descriptor, 4, ServerConfigDtoSerializer, config)
        }
        composite.endStructure(descriptor)
    }
    override fun typeParametersSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        // The inherited library default, an empty array, is kept.
        return super.typeParametersSerializers()
    }
}

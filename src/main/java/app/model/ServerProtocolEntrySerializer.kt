/*
 * Converts ServerProtocolEntry to and from kotlinx.serialization formats using five indexed
 * elements: protocol, nodeId, port and status are required, and config is a nullable optional
 * element handled by ServerConfigSerializer. deserialize records seen elements in a bit mask and
 * reports every missing required name in one exception. serialize always writes the four required
 * elements, and writes config only when it is non-null or defaults are requested.
 */
package app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ServerProtocolEntrySerializer : GeneratedSerializer<ServerProtocolEntry> {
    /**
     * Indices 0 to 3 are required; config at index 4 is the only optional element.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.ServerProtocolEntry") {
        element("protocol", String.serializer().descriptor)

        element("nodeId", String.serializer().descriptor)

        element("port", Int.serializer().descriptor)

        element("status", String.serializer().descriptor)

        element("config", ServerConfigSerializer.nullable.descriptor, isOptional = true)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Order must match the descriptor indices; only config is wrapped as nullable.
        return arrayOf<KSerializer<*>>(String.serializer(), String.serializer(), Int.serializer(), String.serializer(), ServerConfigSerializer.nullable)
    }

    override fun deserialize(decoder: Decoder): ServerProtocolEntry {
        val desc = this.descriptor
        val input = decoder.beginStructure(desc)
        // Bits 0 to 3 mark the required elements as read, and bit 4 marks config.
        var bitMask0 = 0
        lateinit var protocol: String
        lateinit var nodeId: String
        // Zero is only a placeholder, since a missing port fails the mask check before
        // construction.
        var port = 0
        lateinit var status: String
        var config: ServerConfig? = null
        var reading = true
        while (reading) {
            when (val index = input.decodeElementIndex(desc)) {
                -1 -> reading = false
                0 -> {
                    protocol = input.decodeStringElement(desc, 0)
                    bitMask0 = bitMask0 or 1
                }
                1 -> {
                    nodeId = input.decodeStringElement(desc, 1)
                    bitMask0 = bitMask0 or 2
                }
                2 -> {
                    port = input.decodeIntElement(desc, 2)
                    bitMask0 = bitMask0 or 4
                }
                3 -> {
                    status = input.decodeStringElement(desc, 3)
                    bitMask0 = bitMask0 or 8
                }
                4 -> {
                    config = input.decodeNullableSerializableElement(desc, 4, ServerConfigSerializer, config)
                    bitMask0 = bitMask0 or 16
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(desc)
        // protocol, nodeId, port and status are required
        if ((bitMask0 and 0xF) != 0xF) {
            // Tests each required bit and collects names; for mask 5 the missing elements are
            // nodeId and status.
            val missingFields = (0 until 4).filter { (bitMask0 and (1 shl it)) == 0 }.map { desc.getElementName(it) }
            throw MissingFieldException(missingFields, desc.serialName)
        }
        return ServerProtocolEntry(
            protocol = protocol,
            nodeId = nodeId,
            port = port,
            status = status,
            config = config
        )
    }

    override fun serialize(encoder: Encoder, value: ServerProtocolEntry) {
        val desc = this.descriptor
        val output = encoder.beginStructure(desc)
        output.encodeStringElement(desc, 0, value.protocol)
        output.encodeStringElement(desc, 1, value.nodeId)
        output.encodeIntElement(desc, 2, value.port)
        output.encodeStringElement(desc, 3, value.status)
        // Read once into a local so the check and the write see the same value.
        val config = value.config
        // A null config is omitted unless defaults are requested, in which case an explicit null
        // is written.
        if (output.shouldEncodeElementDefault(desc, 4) || config != null) {
            output.encodeNullableSerializableElement(desc, 4, ServerConfigSerializer, config)
        }
        output.endStructure(desc)
    }
}

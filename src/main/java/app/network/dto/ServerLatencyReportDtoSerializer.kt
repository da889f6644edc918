/*
 * Converts ServerLatencyReportDto to and from a structured format under the keys node_id and
 * latency_ms, both required. serialize writes the string and then the integer. deserialize reads
 * the elements in any order, tracks them in a bit mask, and throws on an unknown index or when
 * either element is absent.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
@Serializer(forClass = ServerLatencyReportDto::class)
internal object ServerLatencyReportDtoSerializer : GeneratedSerializer<ServerLatencyReportDto> {

    /**
     * The indexes 0 for node_id and 1 for latency_ms must match the when branches, the encode
     * calls and childSerializers. Neither element is optional.
     */
    public override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.ServerLatencyReportDto", this, 2).apply {
            addElement("node_id", false)
            addElement("latency_ms", false)
        }

    /**
     * A String serializer for node_id, then an Int serializer for latency_ms, in index order.
     */
    public override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            Int.serializer(),
        )

    public override fun deserialize(decoder: Decoder): ServerLatencyReportDto = decoder.decodeStructure(descriptor) {
        // Bit 0x1 is set for node_id and bit 0x2 for latency_ms. Both together give 0x3.
        var bitMask0 = 0
        var nodeId: String? = null
        var latencyMs: Int? = null
        while (true) {
            // An index reported twice keeps its last value. Any index other than 0, 1 or
            // DECODE_DONE throws.
            when (val index = decodeElementIndex(descriptor)) {
                0 -> {
                    nodeId = decodeStringElement(descriptor, index)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    latencyMs = decodeIntElement(descriptor, index)
                    bitMask0 = bitMask0 or 0x2
                }
                CompositeDecoder.DECODE_DONE -> {
                    break
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // Both elements are required
        if (bitMask0 != 0x3) {
            // For example, a report carrying only node_id leaves the mask at 0x1, so this throws
            // and names latency_ms as missing.
            throwMissingFieldException(bitMask0, 0x3, descriptor)
        }
        // Both variables are known to be set after the mask check, so the !! assertions cannot
        // throw.
        ServerLatencyReportDto(
            nodeId = nodeId!!,
            latencyMs = latencyMs!!,
        )
    }

    /**
     * The node id and the latency are always written, in index order.
     */
    public override fun serialize(encoder: Encoder, `value`: ServerLatencyReportDto): Unit = encoder.encodeStructure(descriptor) {
        encodeStringElement(descriptor, 0, value.nodeId)
        encodeIntElement(descriptor, 1, value.latencyMs)
    }
}

/*
 * Converts BoostActivateRequestDto to and from a structured format under the keys grant_id,
 * node_id and connection_generation, all three required. The descriptor fixes the name and index
 * of each element. serialize writes elements 0 to 2 in that order. deserialize reads elements in
 * whatever order the decoder reports them and marks each one in a bit mask. It throws when an
 * unknown index appears or when any element is still unmarked at the end.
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
@Serializer(forClass = BoostActivateRequestDto::class)
object BoostActivateRequestDtoSerializer : GeneratedSerializer<BoostActivateRequestDto> {

    /**
     * The indexes 0, 1 and 2 assigned here must match the when branches in deserialize, the encode
     * calls in serialize and the order of childSerializers. The false flag marks each element as
     * not optional.
     */
    public override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.BoostActivateRequestDto", this, 3).apply {
            addElement("grant_id", false)
            addElement("node_id", false)
            addElement("connection_generation", false)
        }

    /**
     * There is one serializer per descriptor element, in index order: two strings, then a Long.
     */
    public override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            String.serializer(),
            Long.serializer(),
        )

    public override fun deserialize(decoder: Decoder): BoostActivateRequestDto = decoder.decodeStructure(descriptor) {
        // Bit n is set when element n is read: 0x1 for grant_id, 0x2 for node_id and 0x4 for
        // connection_generation. Reading all three gives 0x7.
        var bitMask0 = 0
        var grantId: String? = null
        var nodeId: String? = null
        var connectionGeneration: Long? = null
        while (true) {
            // decodeElementIndex gives the index of the next element, or DECODE_DONE at the end of
            // the object. If an index is reported twice, the later value overwrites the earlier
            // one.
            when (val index = decodeElementIndex(descriptor)) {
                0 -> {
                    grantId = decodeStringElement(descriptor, index)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    nodeId = decodeStringElement(descriptor, index)
                    bitMask0 = bitMask0 or 0x2
                }
                2 -> {
                    connectionGeneration = decodeLongElement(descriptor, index)
                    bitMask0 = bitMask0 or 0x4
                }
                CompositeDecoder.DECODE_DONE -> {
                    break
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // All three elements are required
        if (bitMask0 != 0x7) {
            // For example, input with only grant_id and node_id leaves the mask at 0x3. That is
            // not 0x7, so this throws and names the element whose bit is absent.
            throwMissingFieldException(bitMask0, 0x7, descriptor)
        }
        // The !! assertions cannot fail here, because the mask check above guarantees that all
        // three variables were assigned.
        BoostActivateRequestDto(
            grantId = grantId!!,
            nodeId = nodeId!!,
            connectionGeneration = connectionGeneration!!,
        )
    }

    /**
     * All three elements are written unconditionally, so every output carries every key.
     */
    public override fun serialize(encoder: Encoder, `value`: BoostActivateRequestDto): Unit = encoder.encodeStructure(descriptor) {
        encodeStringElement(descriptor, 0, value.grantId)
        encodeStringElement(descriptor, 1, value.nodeId)
        encodeLongElement(descriptor, 2, value.connectionGeneration)
    }
}

/*
 * Converts DedicatedNodeEnvelopeDto to and from a structure with one optional element, "node",
 * which holds a nullable DedicatedNodeDto. Decoding reads element indices until the decoder
 * reports done. Encoding writes the node only when it is present or when the format asks for
 * defaults.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Hand-written serializer для `DedicatedNodeEnvelopeDto`.
 */
object DedicatedNodeEnvelopeDtoSerializer : GeneratedSerializer<DedicatedNodeEnvelopeDto> {
    /**
     * Element order fixes the indices used below. "node" is index 0 and optional, so input without
     * it decodes to a null node.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.elteto.core.network.DedicatedNodeEnvelopeDto",
        this,
        1,
    ).apply {
        addElement("node", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        DedicatedNodeDto.serializer().nullable,
    )

    override fun deserialize(decoder: Decoder): DedicatedNodeEnvelopeDto {
        val dec = decoder.beginStructure(descriptor)
        var node: DedicatedNodeDto? = null
        loop@ while (true) {
            // Any index other than 0 throws UnknownFieldException, so an unexpected element fails
            // the whole decode instead of being skipped.
            when (val index = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> node = dec.decodeNullableSerializableElement(
                    descriptor, 0, DedicatedNodeDto.serializer(), node,
                )
                else -> throw UnknownFieldException(index)
            }
        }
        dec.endStructure(descriptor)
        return DedicatedNodeEnvelopeDto(node)
    }

    override fun serialize(encoder: Encoder, value: DedicatedNodeEnvelopeDto) {
        val enc = encoder.beginStructure(descriptor)
        // When the format does not want defaults, a null node is left out entirely, so the output
        // is {} rather than {"node":null}.
        if (enc.shouldEncodeElementDefault(descriptor, 0) || value.node != null) {
            enc.encodeNullableSerializableElement(
                descriptor, 0, DedicatedNodeDto.serializer(), value.node,
            )
        }
        enc.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> =
        emptyArray()
}

/*
 * Converts AutoSelectParallelProbe to and from any kotlinx.serialization format as a two-element
 * structure: count as an Int and timeoutMillis as a Long. The descriptor's element indices are the
 * contract shared by serialize and deserialize. Deserialize accepts the elements in any order and
 * passes the constructor a bitmask of which ones it actually read.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object AutoSelectParallelProbeSerializer : GeneratedSerializer<AutoSelectParallelProbe> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.model.AutoSelectParallelProbe", this, 2).apply {
            // Both elements are declared non-optional, so formats treat count and timeoutMillis as
            // required input.
            addElement("count", false)
            addElement("timeoutMillis", false)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer(),
        Long.serializer()
    )

    override fun deserialize(decoder: Decoder): AutoSelectParallelProbe {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var count = 0
        var timeoutMillis = 0L
        // Bit 0 records count and bit 1 records timeoutMillis. Input carrying both gives mask 3,
        // while input with only count gives mask 1 and leaves timeoutMillis at 0L.
        var mask = 0
        var decodingComplete = false

        while (!decodingComplete) {
            // Indices follow the descriptor order. A result of -1 means no elements remain, and
            // any index outside 0..1 fails with UnknownFieldException.
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                -1 -> decodingComplete = true
                0 -> {
                    count = compositeDecoder.decodeIntElement(descriptor, 0)
                    mask = mask or 1
                }
                1 -> {
                    timeoutMillis = compositeDecoder.decodeLongElement(descriptor, 1)
                    mask = mask or (1 shl 1)
                }
                else -> throw UnknownFieldException(index)
            }
        }

        compositeDecoder.endStructure(descriptor)
        return AutoSelectParallelProbe(mask, count, timeoutMillis)
    }

    /**
     * Both fields are always written in descriptor order, with no skipping of default values.
     */
    override fun serialize(encoder: Encoder, value: AutoSelectParallelProbe) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        compositeEncoder.encodeIntElement(descriptor, 0, value.count)
        compositeEncoder.encodeLongElement(descriptor, 1, value.timeoutMillis)
        compositeEncoder.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

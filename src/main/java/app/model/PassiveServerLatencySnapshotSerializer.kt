/*
 * Hand-written kotlinx.serialization serializer for PassiveServerLatencySnapshot with five
 * required elements: serverId, host, port, latencyMs and measuredAtEpochMillis. The descriptor
 * fixes each element's index, and deserialize and serialize both address elements by those
 * indices, so the three must keep the same order. Decoding accepts fields in any order, records
 * which ones arrived in a bitmask and hands that mask to the snapshot's constructor; encoding
 * always writes all five.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
object PassiveServerLatencySnapshotSerializer : GeneratedSerializer<PassiveServerLatencySnapshot> {
    /**
     * The serial name is the literal string given here, independent of this file's package, and no
     * element is marked optional.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.elteto.core.model.PassiveServerLatencySnapshot"
    ) {
        element("serverId", String.serializer().descriptor)
        element("host", String.serializer().descriptor)
        element("port", Int.serializer().descriptor)
        element("latencyMs", Int.serializer().descriptor)
        element("measuredAtEpochMillis", Long.serializer().descriptor)
    }

    /**
     * Returned in descriptor index order, one serializer per element.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        Int.serializer(),
        Int.serializer(),
        Long.serializer()
    )

    override fun deserialize(decoder: Decoder): PassiveServerLatencySnapshot {
        val input = decoder.beginStructure(descriptor)
        // One bit per element that was present in the input
        var bits = 0
        // Fields absent from the input keep these starting values: zero for the numbers, null for
        // the two strings.
        var port = 0
        var latencyMs = 0
        var serverId: String? = null
        var host: String? = null
        var measuredAtEpochMillis = 0L
        var loop = true
        while (loop) {
            // Formats may return indices in any order; -1 marks the end of the structure and stops
            // the loop, and an index above 4 raises UnknownFieldException.
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                -1 -> loop = false
                0 -> {
                    serverId = input.decodeStringElement(descriptor, 0)
                    bits = bits or 0x1
                }
                1 -> {
                    host = input.decodeStringElement(descriptor, 1)
                    bits = bits or 0x2
                }
                2 -> {
                    port = input.decodeIntElement(descriptor, 2)
                    bits = bits or 0x4
                }
                3 -> {
                    latencyMs = input.decodeIntElement(descriptor, 3)
                    bits = bits or 0x8
                }
                4 -> {
                    measuredAtEpochMillis = input.decodeLongElement(descriptor, 4)
                    bits = bits or 0x10
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // The mask goes in as seen1; for input holding only serverId and port it is 0x1 or 0x4,
        // which is 0x5.
        return PassiveServerLatencySnapshot(
            seen1 = bits,
            serverId = serverId,
            host = host,
            port = port,
            latencyMs = latencyMs,
            measuredAtEpochMillis = measuredAtEpochMillis,
        )
    }

    /**
     * Writes every element unconditionally, in index order 0 to 4.
     */
    override fun serialize(encoder: Encoder, value: PassiveServerLatencySnapshot) {
        val self = value
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, self.serverId)
        output.encodeStringElement(descriptor, 1, self.host)
        output.encodeIntElement(descriptor, 2, self.port)
        output.encodeIntElement(descriptor, 3, self.latencyMs)
        output.encodeLongElement(descriptor, 4, self.measuredAtEpochMillis)
        output.endStructure(descriptor)
    }

    /**
     * Empty because the snapshot type has no type parameters.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

/*
 * Explicit kotlinx serializer for a traffic snapshot of eight elements: four byte counters, two
 * connection counts, an update time and optional proxy counters. The descriptor order fixes each
 * element's index, and childSerializers and both directions use the same indices, with every
 * element optional. Decoding starts from zeros and null and overwrites only elements present,
 * while encoding skips any element still at that default unless the format requests defaults, so
 * an all-zero snapshot can encode as an empty structure.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.UnknownFieldException

object VpnTrafficSnapshotSerializer : GeneratedSerializer<VpnTrafficSnapshot> {
    /**
     * Indices 0 to 7 run uplinkBytesPerSecond, downlinkBytesPerSecond, totalBytesSent,
     * totalBytesReceived, activeConnectionsIn, activeConnectionsOut, updatedAtEpochMillis,
     * proxyTraffic; reordering these lines changes the index every other method uses.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.model.VpnTrafficSnapshot", this, 8).apply {
            this.addElement("uplinkBytesPerSecond", true)
            this.addElement("downlinkBytesPerSecond", true)
            this.addElement("totalBytesSent", true)
            this.addElement("totalBytesReceived", true)
            this.addElement("activeConnectionsIn", true)
            this.addElement("activeConnectionsOut", true)
            this.addElement("updatedAtEpochMillis", true)
            this.addElement("proxyTraffic", true)
        }

    /**
     * The last entry wraps ProxyTrafficSerializer in nullable so element 7 may hold null; entries
     * 4 and 5 are Int while the other scalars are Long.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            Long.serializer(),
            Long.serializer(),
            Long.serializer(),
            Long.serializer(),
            Int.serializer(),
            Int.serializer(),
            Long.serializer(),
            ProxyTrafficSerializer.nullable,
        )
    }

    override fun deserialize(decoder: Decoder): VpnTrafficSnapshot {
        // serialize compares each element against 0, 0L or null; these start values must stay
        // equal to those, since an element skipped on encode is rebuilt from them on decode.
        var uplinkBytesPerSecond = 0L
        var downlinkBytesPerSecond = 0L
        var totalBytesSent = 0L
        var totalBytesReceived = 0L
        var activeConnectionsIn = 0
        var activeConnectionsOut = 0
        var updatedAtEpochMillis = 0L
        var proxyTraffic: ProxyTrafficCounters? = null
        decoder.beginStructure(descriptor).also { compositeDecoder ->
            while (true) {
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> { uplinkBytesPerSecond = compositeDecoder.decodeLongElement(descriptor, 0) }
                    1 -> { downlinkBytesPerSecond = compositeDecoder.decodeLongElement(descriptor, 1) }
                    2 -> { totalBytesSent = compositeDecoder.decodeLongElement(descriptor, 2) }
                    3 -> { totalBytesReceived = compositeDecoder.decodeLongElement(descriptor, 3) }
                    4 -> { activeConnectionsIn = compositeDecoder.decodeIntElement(descriptor, 4) }
                    5 -> { activeConnectionsOut = compositeDecoder.decodeIntElement(descriptor, 5) }
                    6 -> { updatedAtEpochMillis = compositeDecoder.decodeLongElement(descriptor, 6) }
                    // An explicit null in the input yields null counters, and an absent element
                    // leaves the null start value.
                    7 -> {
                        proxyTraffic = compositeDecoder.decodeNullableSerializableElement(
                            descriptor,
                            7,
                            ProxyTrafficSerializer,
                            proxyTraffic,
                        )
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
            compositeDecoder.endStructure(descriptor)
        }
        return VpnTrafficSnapshot(
            uplinkBytesPerSecond = uplinkBytesPerSecond,
            downlinkBytesPerSecond = downlinkBytesPerSecond,
            totalBytesSent = totalBytesSent,
            totalBytesReceived = totalBytesReceived,
            activeConnectionsIn = activeConnectionsIn,
            activeConnectionsOut = activeConnectionsOut,
            updatedAtEpochMillis = updatedAtEpochMillis,
            proxyTraffic = proxyTraffic,
        )
    }

    /**
     * Each numeric element is written only when nonzero or when defaults are requested; for
     * example a snapshot with only totalBytesReceived 4096 writes just element 3.
     */
    override fun serialize(encoder: Encoder, value: VpnTrafficSnapshot) {
        encoder.beginStructure(descriptor).also { output ->
            if (output.shouldEncodeElementDefault(descriptor, 0) || value.uplinkBytesPerSecond != 0L) {
                output.encodeLongElement(descriptor, 0, value.uplinkBytesPerSecond)
            }
            if (output.shouldEncodeElementDefault(descriptor, 1) || value.downlinkBytesPerSecond != 0L) {
                output.encodeLongElement(descriptor, 1, value.downlinkBytesPerSecond)
            }
            if (output.shouldEncodeElementDefault(descriptor, 2) || value.totalBytesSent != 0L) {
                output.encodeLongElement(descriptor, 2, value.totalBytesSent)
            }
            if (output.shouldEncodeElementDefault(descriptor, 3) || value.totalBytesReceived != 0L) {
                output.encodeLongElement(descriptor, 3, value.totalBytesReceived)
            }
            if (output.shouldEncodeElementDefault(descriptor, 4) || value.activeConnectionsIn != 0) {
                output.encodeIntElement(descriptor, 4, value.activeConnectionsIn)
            }
            if (output.shouldEncodeElementDefault(descriptor, 5) || value.activeConnectionsOut != 0) {
                output.encodeIntElement(descriptor, 5, value.activeConnectionsOut)
            }
            if (output.shouldEncodeElementDefault(descriptor, 6) || value.updatedAtEpochMillis != 0L) {
                output.encodeLongElement(descriptor, 6, value.updatedAtEpochMillis)
            }
            // proxyTraffic is written when non-null; when defaults are requested a null value is
            // written explicitly as null through the nullable wrapper.
            if (output.shouldEncodeElementDefault(descriptor, 7) || value.proxyTraffic != null) {
                output.encodeNullableSerializableElement(
                    descriptor,
                    7,
                    ProxyTrafficSerializer,
                    value.proxyTraffic,
                )
            }
            output.endStructure(descriptor)
        }
    }

    /**
     * The snapshot type has no type parameters, so there are no parameter serializers to return.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return EMPTY_SERIALIZER_ARRAY
    }
}

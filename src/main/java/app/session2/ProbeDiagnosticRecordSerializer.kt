/*
 * Converts ProbeDiagnosticRecord to and from a structured encoding with seven elements in a fixed
 * index order. deserialize accepts elements in whatever order the decoder yields them and records
 * each one found as a bit in a mask. It then passes that mask, followed by the values, to the
 * record's constructor. serialize writes all seven elements in index order. Element 5, rounds,
 * uses the serializer at index 5 of the record's childSerializers in both directions, as does
 * childSerializers().
 */
package app.session2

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
@Suppress("UNCHECKED_CAST")
object ProbeDiagnosticRecordSerializer : GeneratedSerializer<ProbeDiagnosticRecord> {
    /**
     * Every element is added as not optional, and the index used in each encode and decode call
     * must match the order in which it is added here.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.app.ProbeDiagnosticRecord", this, 7).apply {
        addElement("timestampEpochMillis", false)
        addElement("nodeId", false)
        addElement("nodeName", false)
        addElement("networkType", false)
        addElement("trigger", false)
        addElement("rounds", false)
        addElement("reachable", false)
    }

    /**
     * The entries follow the descriptor indices, and only rounds takes its serializer from the
     * record's own table.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            Long.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            ProbeDiagnosticRecord.childSerializers[5],
            Boolean.serializer(),
        )

    override fun deserialize(decoder: Decoder): ProbeDiagnosticRecord {
        val descriptor = this.descriptor
        val input = decoder.beginStructure(descriptor)
        val childSerializers = ProbeDiagnosticRecord.childSerializers
        // Bit mask of the elements that were present in the input.
        var seen = 0
        // These are defaults for elements that never appear, and the mask tells the constructor
        // which values were actually read.
        var timestampEpochMillis = 0L
        var nodeId: String? = null
        var nodeName: String? = null
        var networkType: String? = null
        var trigger: String? = null
        var rounds: List<*>? = null
        var reachable = false
        var shouldContinue = true

        while (shouldContinue) {
            when (val index = input.decodeElementIndex(descriptor)) {
                -1 -> shouldContinue = false
                0 -> {
                    timestampEpochMillis = input.decodeLongElement(descriptor, 0)
                    // Each index sets bit 1 shl index, from timestamp as 1 to reachable as 0x40,
                    // so an input with all seven elements gives 0x7F.
                    seen = seen or 1
                }
                1 -> {
                    nodeId = input.decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    nodeName = input.decodeStringElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    networkType = input.decodeStringElement(descriptor, 3)
                    seen = seen or 8
                }
                4 -> {
                    trigger = input.decodeStringElement(descriptor, 4)
                    seen = seen or 0x10
                }
                5 -> {
                    // The current rounds value is handed in as the previous value, which the
                    // decoder may use if the element occurs again.
                    rounds = input.decodeSerializableElement(
                        descriptor,
                        5,
                        childSerializers[5] as KSerializer<List<*>?>,
                        rounds,
                    )
                    seen = seen or 0x20
                }
                6 -> {
                    reachable = input.decodeBooleanElement(descriptor, 6)
                    seen = seen or 0x40
                }
                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        // The mask goes first, ahead of the values in descriptor order; for example, input without
        // nodeName gives 0x7F minus 4, which is 0x7B.
        return ProbeDiagnosticRecord(
            seen,
            timestampEpochMillis,
            nodeId,
            nodeName,
            networkType,
            trigger,
            rounds,
            reachable,
        )
    }

    /**
     * Writes each element unconditionally in index order, matching the descriptor.
     */
    override fun serialize(
        encoder: Encoder,
        value: ProbeDiagnosticRecord,
    ) {
        val descriptor = this.descriptor
        val output = encoder.beginStructure(descriptor)
        output.encodeLongElement(descriptor, 0, value.timestampEpochMillis)
        output.encodeStringElement(descriptor, 1, value.nodeId)
        output.encodeStringElement(descriptor, 2, value.nodeName)
        output.encodeStringElement(descriptor, 3, value.networkType)
        output.encodeStringElement(descriptor, 4, value.trigger)
        output.encodeSerializableElement(
            descriptor,
            5,
            ProbeDiagnosticRecord.childSerializers[5] as KSerializer<List<*>?>,
            value.rounds,
        )
        output.encodeBooleanElement(descriptor, 6, value.reachable)
        output.endStructure(descriptor)
    }

    /**
     * The record has no type parameters, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

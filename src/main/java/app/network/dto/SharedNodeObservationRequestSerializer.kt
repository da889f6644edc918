/*
 * Serializes SharedNodeObservationRequest with four required strings (event_id, node_id, outcome,
 * failure_stage) and five optional nullable strings. Deserialization collects elements in any
 * order and tracks which indices were seen in a bitmask. If any required element is absent, it
 * throws through throwMissingFieldException. Serialization writes the four required strings
 * unconditionally and the optional ones only when non-null or when defaults are encoded.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SharedNodeObservationRequestSerializer : GeneratedSerializer<SharedNodeObservationRequest> {
    /**
     * The second argument to addElement marks optionality: false for indices 0, 2, 5 and 6, which
     * deserialize treats as required.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.SharedNodeObservationRequest", this, 9).also { desc ->
        desc.addElement("event_id", false)
        desc.addElement("connection_id", true)
        desc.addElement("node_id", false)
        desc.addElement("config_fingerprint", true)
        desc.addElement("device_id", true)
        desc.addElement("outcome", false)
        desc.addElement("failure_stage", false)
        desc.addElement("phase", true)
        desc.addElement("occurred_at", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The non-null serializers at 0, 2, 5 and 6 match the required elements; the other slots
        // accept null.
        return arrayOf(
            String.serializer(),
            String.serializer().nullable,
            String.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer(),
            String.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
        )
    }

    /**
     * Yields the request only when all required keys appeared; the optional locals stay null when
     * absent.
     */
    override fun deserialize(decoder: Decoder): SharedNodeObservationRequest {
        val serialDesc: SerialDescriptor = descriptor
        val input = decoder.beginStructure(serialDesc)
        // index holds the presence mask: bit i is set when element i is read, for example 2 for
        // connection_id.
        var index = 0
        var tmpEventId: String? = null
        var tmpConnectionId: String? = null
        var tmpNodeId: String? = null
        var tmpConfigFingerprint: String? = null
        var tmpDeviceId: String? = null
        var tmpOutcome: String? = null
        var tmpFailureStage: String? = null
        var tmpPhase: String? = null
        var tmpOccurredAt: String? = null
        // Loop flag, cleared when the decoder returns -1 for the end of the structure.
        var t = true
        while (t) {
            val inputElementIndex: Int = input.decodeElementIndex(serialDesc)
            when (inputElementIndex) {
                -1 -> t = false
                0 -> {
                    // Required elements are read with decodeStringElement, which returns a
                    // non-null String, so bit 1 means tmpEventId has been set.
                    tmpEventId = input.decodeStringElement(serialDesc, 0)
                    index = index or 1
                }
                1 -> {
                    // Optional elements pass their current value as the previous one and may
                    // decode to null; the bit is set either way.
                    tmpConnectionId = input.decodeNullableSerializableElement(serialDesc, 1, String.serializer(), tmpConnectionId)
                    index = index or 2
                }
                2 -> {
                    tmpNodeId = input.decodeStringElement(serialDesc, 2)
                    index = index or 4
                }
                3 -> {
                    tmpConfigFingerprint = input.decodeNullableSerializableElement(serialDesc, 3, String.serializer(), tmpConfigFingerprint)
                    index = index or 8
                }
                4 -> {
                    tmpDeviceId = input.decodeNullableSerializableElement(serialDesc, 4, String.serializer(), tmpDeviceId)
                    index = index or 16
                }
                5 -> {
                    tmpOutcome = input.decodeStringElement(serialDesc, 5)
                    index = index or 32
                }
                6 -> {
                    tmpFailureStage = input.decodeStringElement(serialDesc, 6)
                    index = index or 64
                }
                7 -> {
                    tmpPhase = input.decodeNullableSerializableElement(serialDesc, 7, String.serializer(), tmpPhase)
                    index = index or 128
                }
                8 -> {
                    tmpOccurredAt = input.decodeNullableSerializableElement(serialDesc, 8, String.serializer(), tmpOccurredAt)
                    index = index or 256
                }
                else -> throw UnknownFieldException(inputElementIndex)
            }
        }
        input.endStructure(serialDesc)
        // The mask is checked against the required elements (1 + 4 + 32 + 64) before construction.
        if (index and 101 != 101) throwMissingFieldException(index, 101, serialDesc)
        // Because of the mask check, each !! here meets a value. For example, input lacking only
        // failure_stage gives mask 447, and 447 and 101 is 37, so the check above throws first.
        return SharedNodeObservationRequest(tmpEventId!!, tmpConnectionId, tmpNodeId!!, tmpConfigFingerprint, tmpDeviceId, tmpOutcome!!, tmpFailureStage!!, tmpPhase, tmpOccurredAt)
    }

    override fun serialize(
        encoder: Encoder,
        value: SharedNodeObservationRequest
    ) {
        val serialDesc: SerialDescriptor = descriptor
        val output: CompositeEncoder = encoder.beginStructure(serialDesc)
        // event_id is always written; serialize has no null branch for required elements.
        output.encodeStringElement(serialDesc, 0, value.eventId)
        // connection_id is skipped when null unless the encoder asks for defaults, so output
        // carries no null optional keys by default.
        if (output.shouldEncodeElementDefault(serialDesc, 1) || value.connectionId != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, String.serializer(), value.connectionId)
        }
        output.encodeStringElement(serialDesc, 2, value.nodeId)
        if (output.shouldEncodeElementDefault(serialDesc, 3) || value.configFingerprint != null) {
            output.encodeNullableSerializableElement(serialDesc, 3, String.serializer(), value.configFingerprint)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || value.deviceId != null) {
            output.encodeNullableSerializableElement(serialDesc, 4, String.serializer(), value.deviceId)
        }
        // outcome and failure_stage are unconditional writes like event_id and node_id, so the
        // output always carries the keys that deserialize's mask check requires.
        output.encodeStringElement(serialDesc, 5, value.outcome)
        output.encodeStringElement(serialDesc, 6, value.failureStage)
        if (output.shouldEncodeElementDefault(serialDesc, 7) || value.phase != null) {
            output.encodeNullableSerializableElement(serialDesc, 7, String.serializer(), value.phase)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 8) || value.occurredAt != null) {
            output.encodeNullableSerializableElement(serialDesc, 8, String.serializer(), value.occurredAt)
        }
        // The element writes above follow the descriptor indices 0..8.
        output.endStructure(serialDesc)
    }
}

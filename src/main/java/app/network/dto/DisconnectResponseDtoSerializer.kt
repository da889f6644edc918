/*
 * Converts DisconnectResponseDto to and from a structured format with eleven optional fields under
 * snake_case keys. The init block builds the descriptor that serialize and deserialize both pass
 * to the encoder and decoder. Because of that, element indices 0–10 must line up across the
 * addElement calls, childSerializers, both methods and the constructor call. Serialize writes each
 * field that is non-null, or every field when the format asks for defaults. Deserialize reads
 * elements in whatever order the decoder reports them, so any field the input lacks stays null.
 * Traffic state and network access values go through their own serializers instead of a built-in
 * one.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object DisconnectResponseDtoSerializer : GeneratedSerializer<DisconnectResponseDto> {
    /**
     * Assigned exactly once in init, before either method can run, since init completes when the
     * object is first accessed.
     */
    override val descriptor: SerialDescriptor
    
    init {
        // The element count of 11 must equal the number of addElement calls below, or indices
        // would not match.
        val serialDesc = PluginGeneratedSerialDescriptor("com.elteto.core.network.DisconnectResponseDto", this, 11)
        // Passing true marks the element optional, so input without a "status" key decodes without
        // error and leaves status null.
        serialDesc.addElement("status", true)
        serialDesc.addElement("message", true)
        serialDesc.addElement("duration", true)
        // Keys are matched to properties by index, not by name: "traffic_used" is element 3, which
        // is read into trafficUsed.
        serialDesc.addElement("traffic_used", true)
        serialDesc.addElement("traffic_limit", true)
        serialDesc.addElement("traffic_state", true)
        serialDesc.addElement("network_access", true)
        serialDesc.addElement("disconnect_traffic_mode", true)
        serialDesc.addElement("traffic_authoritative_source", true)
        serialDesc.addElement("traffic_exceeded", true)
        serialDesc.addElement("deduplicated", true)
        descriptor = serialDesc
    }

    /**
     * Entries follow descriptor order; each is wrapped in nullable because every property of the
     * DTO may be null.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        String.serializer().nullable,
        Int.serializer().nullable,
        Long.serializer().nullable,
        Long.serializer().nullable,
        TrafficStateDtoSerializer.nullable,
        NetworkAccessDtoSerializer.nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Boolean.serializer().nullable,
        Boolean.serializer().nullable
    )

    override fun serialize(encoder: Encoder, value: DisconnectResponseDto) {
        val composite = encoder.beginStructure(descriptor)
        val status = value.status
        // A null field is left out entirely unless the format encodes defaults. For example, with
        // default encoding off, a null status produces no status key at all rather than a null
        // entry.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || status != null) {
            composite.encodeNullableSerializableElement(descriptor, 0, String.serializer(), status)
        }
        val message = value.message
        if (composite.shouldEncodeElementDefault(descriptor, 1) || message != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), message)
        }
        val duration = value.duration
        if (composite.shouldEncodeElementDefault(descriptor, 2) || duration != null) {
            composite.encodeNullableSerializableElement(descriptor, 2, Int.serializer(), duration)
        }
        val trafficUsed = value.trafficUsed
        if (composite.shouldEncodeElementDefault(descriptor, 3) || trafficUsed != null) {
            composite.encodeNullableSerializableElement(descriptor, 3, Long.serializer(), trafficUsed)
        }
        val trafficLimit = value.trafficLimit
        if (composite.shouldEncodeElementDefault(descriptor, 4) || trafficLimit != null) {
            composite.encodeNullableSerializableElement(descriptor, 4, Long.serializer(), trafficLimit)
        }
        val trafficState = value.trafficState
        if (composite.shouldEncodeElementDefault(descriptor, 5) || trafficState != null) {
            // The nested value gets its own serializer object; a null value is passed as null
            // rather than encoded by that serializer.
            composite.encodeNullableSerializableElement(descriptor, 5, TrafficStateDtoSerializer, trafficState)
        }
        val networkAccess = value.networkAccess
        if (composite.shouldEncodeElementDefault(descriptor, 6) || networkAccess != null) {
            composite.encodeNullableSerializableElement(descriptor, 6, NetworkAccessDtoSerializer, networkAccess)
        }
        val disconnectTrafficMode = value.disconnectTrafficMode
        if (composite.shouldEncodeElementDefault(descriptor, 7) || disconnectTrafficMode != null) {
            composite.encodeNullableSerializableElement(descriptor, 7, String.serializer(), disconnectTrafficMode)
        }
        val trafficAuthoritativeSource = value.trafficAuthoritativeSource
        if (composite.shouldEncodeElementDefault(descriptor, 8) || trafficAuthoritativeSource != null) {
            composite.encodeNullableSerializableElement(descriptor, 8, String.serializer(), trafficAuthoritativeSource)
        }
        val trafficExceeded = value.trafficExceeded
        if (composite.shouldEncodeElementDefault(descriptor, 9) || trafficExceeded != null) {
            composite.encodeNullableSerializableElement(descriptor, 9, Boolean.serializer(), trafficExceeded)
        }
        val deduplicated = value.deduplicated
        if (composite.shouldEncodeElementDefault(descriptor, 10) || deduplicated != null) {
            composite.encodeNullableSerializableElement(descriptor, 10, Boolean.serializer(), deduplicated)
        }
        // Must pair with beginStructure above so the encoder can close the structure.
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): DisconnectResponseDto {
        val composite = decoder.beginStructure(descriptor)
        // Bit n is set when element n is read. For example, reading status and duration gives 1 or
        // 4 = 5, and reading all eleven elements gives 2047.
        var input = 0
        var status: String? = null
        var message: String? = null
        var duration: Int? = null
        var trafficUsed: Long? = null
        var trafficLimit: Long? = null
        var trafficState: TrafficState? = null
        var networkAccess: NetworkAccessDto? = null
        var disconnectTrafficMode: String? = null
        var trafficAuthoritativeSource: String? = null
        var trafficExceeded: Boolean? = null
        var deduplicated: Boolean? = null
        // Runs until the decoder returns -1 to signal the end; each key may arrive in any order,
        // and a key that never arrives leaves its variable null.
        loop@ while (true) {
            val index = composite.decodeElementIndex(descriptor)
            // Any index outside 0–10 throws UnknownFieldException; whether extra input keys ever
            // reach this point depends on how the decoder is configured.
            when (index) {
                -1 -> break@loop
                0 -> {
                    // The current value is passed in as the previous one, so if a key repeats, the
                    // decoder receives what was read before.
                    status = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), status)
                    input = input or 1
                }
                1 -> {
                    message = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), message)
                    input = input or 2
                }
                2 -> {
                    duration = composite.decodeNullableSerializableElement(descriptor, 2, Int.serializer(), duration)
                    input = input or 4
                }
                3 -> {
                    trafficUsed = composite.decodeNullableSerializableElement(descriptor, 3, Long.serializer(), trafficUsed)
                    input = input or 8
                }
                4 -> {
                    trafficLimit = composite.decodeNullableSerializableElement(descriptor, 4, Long.serializer(), trafficLimit)
                    input = input or 16
                }
                5 -> {
                    trafficState = composite.decodeNullableSerializableElement(descriptor, 5, TrafficStateDtoSerializer, trafficState)
                    input = input or 32
                }
                6 -> {
                    networkAccess = composite.decodeNullableSerializableElement(descriptor, 6, NetworkAccessDtoSerializer, networkAccess)
                    input = input or 64
                }
                7 -> {
                    disconnectTrafficMode = composite.decodeNullableSerializableElement(descriptor, 7, String.serializer(), disconnectTrafficMode)
                    input = input or 128
                }
                8 -> {
                    trafficAuthoritativeSource = composite.decodeNullableSerializableElement(descriptor, 8, String.serializer(), trafficAuthoritativeSource)
                    input = input or 256
                }
                9 -> {
                    trafficExceeded = composite.decodeNullableSerializableElement(descriptor, 9, Boolean.serializer(), trafficExceeded)
                    input = input or 512
                }
                10 -> {
                    deduplicated = composite.decodeNullableSerializableElement(descriptor, 10, Boolean.serializer(), deduplicated)
                    input = input or 1024
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // Arguments are positional and must follow the constructor order, which matches descriptor
        // indices 0–10.
        return DisconnectResponseDto(status, message, duration, trafficUsed, trafficLimit, trafficState, networkAccess, disconnectTrafficMode, trafficAuthoritativeSource, trafficExceeded, deduplicated)
    }

    /**
     * Returns an empty array because the DTO has no type parameters.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = arrayOf()
}

/*
 * Converts DisconnectRequest to and from any kotlinx.serialization format through an
 * eleven-element descriptor. Its element indices must line up across the descriptor,
 * childSerializers and both the decode and encode branches. Decoding takes elements in whatever
 * order the decoder reports them and records each seen index as a bit in a mask. It then rejects
 * the object unless all eight required elements arrived. Encoding always writes the required
 * elements, and writes the three nullable ones only when they are set or when the encoder asks for
 * defaults. Adding or reordering an element means changing the descriptor, the child list, both
 * methods and the required mask together.
 */
@file:OptIn(InternalSerializationApi::class)
// PluginGeneratedSerialDescriptor is published for the serialization plugin only.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

object DisconnectRequestSerializer : GeneratedSerializer<DisconnectRequest> {
    /**
     * Built once in init. The key strings given there, not the Kotlin property names, are what
     * formats read and write; for example, bytes_recv fills bytesReceived.
     */
    override val descriptor: SerialDescriptor

    init {
        // The count of 11 must match the addElement calls below. A second argument of true marks
        // the element optional, so only connection_id, request_id and probe_success_count may be
        // left out of the input.
        val pluginClass = PluginGeneratedSerialDescriptor("com.elteto.core.network.DisconnectRequest", this, 11)
        pluginClass.addElement("node_id", false)
        pluginClass.addElement("connection_id", true)
        pluginClass.addElement("device_id", false)
        pluginClass.addElement("disconnect_event_id", false)
        pluginClass.addElement("bytes_sent", false)
        pluginClass.addElement("bytes_recv", false)
        pluginClass.addElement("duration", false)
        pluginClass.addElement("request_id", true)
        pluginClass.addElement("disconnect_reason", false)
        pluginClass.addElement("network_type", false)
        pluginClass.addElement("probe_success_count", true)
        descriptor = pluginClass
    }

    /**
     * Order must follow the descriptor indices: 1, 7 and 10 are nullable to match the optional
     * elements, 4 and 5 are Long, and 6 is Int.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        val stringNullable = String.serializer().nullable
        return arrayOf(stringSerializer, stringNullable, stringSerializer, stringSerializer, Long.serializer(), Long.serializer(), Int.serializer(), stringNullable, stringSerializer, stringSerializer, Int.serializer().nullable)
    }

    override fun deserialize(decoder: Decoder): DisconnectRequest {
        val d = decoder.beginStructure(descriptor)
        var nodeId: String? = null
        var connectionId: String? = null
        var deviceId: String? = null
        var disconnectEventId: String? = null
        // These primitive defaults are placeholders only. bytes_sent, bytes_recv and duration are
        // required, so the mask check fails before an unread value can reach the constructor.
        var bytesSent = 0L
        var bytesRecv = 0L
        var duration = 0
        var requestId: String? = null
        var disconnectReason: String? = null
        var networkType: String? = null
        var probeSuccessCount: Int? = null
        // Bit n is set when element n is decoded; for example, node_id sets 1 and
        // probe_success_count sets 1024. A key seen twice overwrites the local and sets the same
        // bit again.
        var bitMask = 0
        var finished = false
        while (!finished) {
            when (val index = d.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> finished = true
                0 -> {
                    nodeId = d.decodeStringElement(descriptor, 0)
                    bitMask = bitMask or 1
                }
                1 -> {
                    // The current local is passed as the previous value. An explicit null in the
                    // input decodes to null and still sets the bit.
                    connectionId = d.decodeNullableSerializableElement(descriptor, 1, String.serializer(), connectionId)
                    bitMask = bitMask or 2
                }
                2 -> {
                    deviceId = d.decodeStringElement(descriptor, 2)
                    bitMask = bitMask or 4
                }
                3 -> {
                    disconnectEventId = d.decodeStringElement(descriptor, 3)
                    bitMask = bitMask or 8
                }
                4 -> {
                    bytesSent = d.decodeLongElement(descriptor, 4)
                    bitMask = bitMask or 16
                }
                5 -> {
                    bytesRecv = d.decodeLongElement(descriptor, 5)
                    bitMask = bitMask or 32
                }
                6 -> {
                    duration = d.decodeIntElement(descriptor, 6)
                    bitMask = bitMask or 64
                }
                7 -> {
                    requestId = d.decodeNullableSerializableElement(descriptor, 7, String.serializer(), requestId)
                    bitMask = bitMask or 128
                }
                8 -> {
                    disconnectReason = d.decodeStringElement(descriptor, 8)
                    bitMask = bitMask or 256
                }
                9 -> {
                    networkType = d.decodeStringElement(descriptor, 9)
                    bitMask = bitMask or 512
                }
                10 -> {
                    probeSuccessCount = d.decodeNullableSerializableElement(descriptor, 10, Int.serializer(), probeSuccessCount)
                    bitMask = bitMask or 1024
                }
                else -> throw UnknownFieldException(index)
            }
        }
        d.endStructure(descriptor)
        // 893 has the bits of the eight required elements: 0, 2, 3, 4, 5, 6, 8 and 9.
        if ((bitMask and 893) != 893) throwMissingFieldException(bitMask, 893, descriptor)
        // The !! casts cannot fail once the mask check has passed, because each required bit is
        // set only after its String was assigned. For example, a missing device_id leaves bit 4
        // clear, so the masked value is 889 rather than 893 and throwMissingFieldException stops
        // decoding first.
        return DisconnectRequest(
            nodeId = nodeId!!,
            connectionId = connectionId,
            deviceId = deviceId!!,
            disconnectEventId = disconnectEventId!!,
            bytesSent = bytesSent,
            bytesReceived = bytesRecv,
            duration = duration,
            requestId = requestId,
            disconnectReason = disconnectReason!!,
            networkType = networkType!!,
            probeSuccessCount = probeSuccessCount
        )
    }

    /**
     * Each nullable element is written when it is non-null or when shouldEncodeElementDefault is
     * true for its index. By default, a null connection_id, request_id or probe_success_count is
     * therefore left out and decodes back to null.
     */
    override fun serialize(encoder: Encoder, value: DisconnectRequest) {
        val d = encoder.beginStructure(descriptor)
        val stringSerializer = String.serializer()
        d.encodeStringElement(descriptor, 0, value.nodeId)
        if (d.shouldEncodeElementDefault(descriptor, 1) || value.connectionId != null) {
            d.encodeNullableSerializableElement(descriptor, 1, stringSerializer, value.connectionId)
        }
        d.encodeStringElement(descriptor, 2, value.deviceId)
        d.encodeStringElement(descriptor, 3, value.disconnectEventId)
        d.encodeLongElement(descriptor, 4, value.bytesSent)
        d.encodeLongElement(descriptor, 5, value.bytesReceived)
        d.encodeIntElement(descriptor, 6, value.duration)
        if (d.shouldEncodeElementDefault(descriptor, 7) || value.requestId != null) {
            d.encodeNullableSerializableElement(descriptor, 7, stringSerializer, value.requestId)
        }
        d.encodeStringElement(descriptor, 8, value.disconnectReason)
        d.encodeStringElement(descriptor, 9, value.networkType)
        if (d.shouldEncodeElementDefault(descriptor, 10) || value.probeSuccessCount != null) {
            d.encodeNullableSerializableElement(descriptor, 10, Int.serializer(), value.probeSuccessCount)
        }
        d.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

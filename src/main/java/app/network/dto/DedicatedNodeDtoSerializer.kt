/*
 * Converts a node record of fourteen nullable properties to and from a structured format such as
 * JSON, with one keyed element per property. The descriptor fixes each element's key and index,
 * and childSerializers lists the element types in that same order. Serialize and deserialize
 * address elements by those indices, so all four must change together when a property is added or
 * moved. Writing drops null properties unless the format asks for defaults, and reading accepts
 * keys in any order and treats every key as optional.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Holds no per-call state beyond the descriptor, so one instance serves every read and write of
 * this record.
 */
public object DedicatedNodeDtoSerializer : GeneratedSerializer<DedicatedNodeDto> {
    /**
     * The position of each addElement call is the index used in the methods below, and the true
     * flag marks the element optional, so a format may leave it out on write and does not demand
     * it on read. The fourteen calls match the size passed to the constructor.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.DedicatedNodeDto", this, 14).apply {
        addElement("id", true)
        addElement("status", true)
        addElement("progress_step", true)
        addElement("region_id", true)
        addElement("protocol", true)
        addElement("server_id", true)
        addElement("ip_changes_remaining", true)
        addElement("traffic_quota_bytes", true)
        addElement("traffic_used_bytes", true)
        addElement("traffic_exhausted", true)
        addElement("expires_at", true)
        addElement("grace_until", true)
        addElement("failure_reason", true)
        addElement("created_at", true)
    }

    /**
     * Element serializers in descriptor order, each wrapped nullable because every property may be
     * null: index 6 reads an Int, 7 and 8 a Long, 9 a Boolean and the rest a String.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        IntSerializer.nullable,
        LongSerializer.nullable,
        LongSerializer.nullable,
        BooleanSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
    )

    /**
     * Empty because the record takes no type parameters.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * Opens one structure, writes each element whose test passes in index order, then closes it;
     * endStructure must follow the last element so the format can finish the object.
     */
    override fun serialize(encoder: Encoder, `value`: DedicatedNodeDto) {
        val output = encoder.beginStructure(descriptor)
        // The element is written when the format wants default values written or the property is
        // non-null. With defaults off, a null id is skipped entirely; with defaults on, it is
        // passed to the encoder as null. The same test repeats for the thirteen elements that
        // follow.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.id != null) {
            output.encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.id)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.status != null) {
            output.encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.status)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.progressStep != null) {
            output.encodeNullableSerializableElement(descriptor, 2, StringSerializer, value.progressStep)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.regionId != null) {
            output.encodeNullableSerializableElement(descriptor, 3, StringSerializer, value.regionId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.protocol != null) {
            output.encodeNullableSerializableElement(descriptor, 4, StringSerializer, value.protocol)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.serverId != null) {
            output.encodeNullableSerializableElement(descriptor, 5, StringSerializer, value.serverId)
        }
        // Int and Long elements also take the nullable path, so a null count or byte total is
        // passed on as null rather than as 0.
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.ipChangesRemaining != null) {
            output.encodeNullableSerializableElement(descriptor, 6, IntSerializer, value.ipChangesRemaining)
        }
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.trafficQuotaBytes != null) {
            output.encodeNullableSerializableElement(descriptor, 7, LongSerializer, value.trafficQuotaBytes)
        }
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.trafficUsedBytes != null) {
            output.encodeNullableSerializableElement(descriptor, 8, LongSerializer, value.trafficUsedBytes)
        }
        if (output.shouldEncodeElementDefault(descriptor, 9) || value.trafficExhausted != null) {
            output.encodeNullableSerializableElement(descriptor, 9, BooleanSerializer, value.trafficExhausted)
        }
        if (output.shouldEncodeElementDefault(descriptor, 10) || value.expiresAt != null) {
            output.encodeNullableSerializableElement(descriptor, 10, StringSerializer, value.expiresAt)
        }
        if (output.shouldEncodeElementDefault(descriptor, 11) || value.graceUntil != null) {
            output.encodeNullableSerializableElement(descriptor, 11, StringSerializer, value.graceUntil)
        }
        if (output.shouldEncodeElementDefault(descriptor, 12) || value.failureReason != null) {
            output.encodeNullableSerializableElement(descriptor, 12, StringSerializer, value.failureReason)
        }
        if (output.shouldEncodeElementDefault(descriptor, 13) || value.createdAt != null) {
            output.encodeNullableSerializableElement(descriptor, 13, StringSerializer, value.createdAt)
        }
        output.endStructure(descriptor)
    }

    /**
     * Collects elements into locals in whatever order the decoder reports them, then builds the
     * record once the structure has been closed.
     */
    override fun deserialize(decoder: Decoder): DedicatedNodeDto {
        var id: String? = null
        var status: String? = null
        var progressStep: String? = null
        var regionId: String? = null
        var protocol: String? = null
        var serverId: String? = null
        var ipChangesRemaining: Int? = null
        var trafficQuotaBytes: Long? = null
        var trafficUsedBytes: Long? = null
        var trafficExhausted: Boolean? = null
        var expiresAt: String? = null
        var graceUntil: String? = null
        var failureReason: String? = null
        var createdAt: String? = null
        var bitMask0 = 0
        val input = decoder.beginStructure(descriptor)
        var loop = true
        // Runs until decodeElementIndex reports -1, the end of the structure; any other index
        // outside 0 to 13 throws UnknownFieldException instead of being skipped.
        while(loop) {
            // The decoder, not this code, decides which element comes next, so the when below must
            // handle every index in any order.
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                0 -> {
                    // The current value is passed as the previous one and the result is
                    // reassigned, so a key that appears twice leaves its last decoded value. The
                    // bit set beside it is 1 shl n for index n; for example, index 5 sets 0x20.
                    id = input.decodeNullableSerializableElement(descriptor, 0, StringSerializer, id)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    status = input.decodeNullableSerializableElement(descriptor, 1, StringSerializer, status)
                    bitMask0 = bitMask0 or 0x2
                }
                2 -> {
                    progressStep = input.decodeNullableSerializableElement(descriptor, 2, StringSerializer, progressStep)
                    bitMask0 = bitMask0 or 0x4
                }
                3 -> {
                    regionId = input.decodeNullableSerializableElement(descriptor, 3, StringSerializer, regionId)
                    bitMask0 = bitMask0 or 0x8
                }
                4 -> {
                    protocol = input.decodeNullableSerializableElement(descriptor, 4, StringSerializer, protocol)
                    bitMask0 = bitMask0 or 0x10
                }
                5 -> {
                    serverId = input.decodeNullableSerializableElement(descriptor, 5, StringSerializer, serverId)
                    bitMask0 = bitMask0 or 0x20
                }
                6 -> {
                    ipChangesRemaining = input.decodeNullableSerializableElement(descriptor, 6, IntSerializer, ipChangesRemaining)
                    bitMask0 = bitMask0 or 0x40
                }
                7 -> {
                    trafficQuotaBytes = input.decodeNullableSerializableElement(descriptor, 7, LongSerializer, trafficQuotaBytes)
                    bitMask0 = bitMask0 or 0x80
                }
                8 -> {
                    trafficUsedBytes = input.decodeNullableSerializableElement(descriptor, 8, LongSerializer, trafficUsedBytes)
                    bitMask0 = bitMask0 or 0x100
                }
                9 -> {
                    trafficExhausted = input.decodeNullableSerializableElement(descriptor, 9, BooleanSerializer, trafficExhausted)
                    bitMask0 = bitMask0 or 0x200
                }
                10 -> {
                    expiresAt = input.decodeNullableSerializableElement(descriptor, 10, StringSerializer, expiresAt)
                    bitMask0 = bitMask0 or 0x400
                }
                11 -> {
                    graceUntil = input.decodeNullableSerializableElement(descriptor, 11, StringSerializer, graceUntil)
                    bitMask0 = bitMask0 or 0x800
                }
                12 -> {
                    failureReason = input.decodeNullableSerializableElement(descriptor, 12, StringSerializer, failureReason)
                    bitMask0 = bitMask0 or 0x1000
                }
                13 -> {
                    createdAt = input.decodeNullableSerializableElement(descriptor, 13, StringSerializer, createdAt)
                    bitMask0 = bitMask0 or 0x2000
                }
                -1 -> loop = false
                else -> throw UnknownFieldException(index)
            }
        }
        // Closes the structure opened by beginStructure; the two calls are paired so the decoder
        // ends positioned after this object.
        input.endStructure(descriptor)
        // A key that was absent and one sent as null both reach the constructor as null.
        return DedicatedNodeDto(
            id = id,
            status = status,
            progressStep = progressStep,
            regionId = regionId,
            protocol = protocol,
            serverId = serverId,
            ipChangesRemaining = ipChangesRemaining,
            trafficQuotaBytes = trafficQuotaBytes,
            trafficUsedBytes = trafficUsedBytes,
            trafficExhausted = trafficExhausted,
            expiresAt = expiresAt,
            graceUntil = graceUntil,
            failureReason = failureReason,
            createdAt = createdAt,
        )
    }
}

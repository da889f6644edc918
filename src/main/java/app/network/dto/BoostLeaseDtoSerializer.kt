/*
 * Converts BoostLeaseDto to and from a structured format through seven optional elements, each a
 * nullable string except connection_generation, a nullable long. The descriptor fixes the element
 * order, childSerializers lists one serializer per index in that same order, and deserialize and
 * serialize both address elements by those indices. Any change must therefore be applied to all
 * three together. Decoding records which elements arrived in a bit mask that goes to the DTO
 * constructor along with the values.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object BoostLeaseDtoSerializer : GeneratedSerializer<BoostLeaseDto> {
    /**
     * The second argument to addElement marks the element optional, so a missing key leaves its
     * variable null instead of failing the decode.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.acme.core.network.BoostLeaseDto", this, 7).apply {
            addElement("lease_id", true)
            addElement("grant_id", true)
            addElement("node_id", true)
            addElement("status", true)
            addElement("connection_generation", true)
            addElement("activation_deadline", true)
            addElement("expires_at", true)
        }

    /**
     * Index i of this array must be the serializer for element i of the descriptor;
     * connection_generation at index 4 is the only long.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        return arrayOf(
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            Long.serializer().nullable,
            stringSerializer.nullable,
            stringSerializer.nullable
        )
    }

    override fun deserialize(decoder: Decoder): BoostLeaseDto {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(descriptor)
        var leaseId: String? = null
        var grantId: String? = null
        var nodeId: String? = null
        var status: String? = null
        var connectionGeneration: Long? = null
        var activationDeadline: String? = null
        var expiresAt: String? = null
        // Bit i is set when element i is read; for input holding only lease_id and status the mask
        // ends as 1 or 8 = 9, and the constructor receives 9 alongside the values.
        var bitMask = 0
        var keepLoading = true
        while (keepLoading) {
            // Elements may arrive in any order; -1 from decodeElementIndex means the structure has
            // no more elements and ends the loop.
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                -1 -> keepLoading = false
                0 -> {
                    // A key that appears twice is decoded again and the later value overwrites the
                    // variable; an explicit null decodes to null but still sets the bit.
                    leaseId = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), leaseId) as String?
                    bitMask = bitMask or 1
                }
                1 -> {
                    grantId = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, String.serializer(), grantId) as String?
                    bitMask = bitMask or 2
                }
                2 -> {
                    nodeId = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, String.serializer(), nodeId) as String?
                    bitMask = bitMask or 4
                }
                3 -> {
                    status = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, String.serializer(), status) as String?
                    bitMask = bitMask or 8
                }
                4 -> {
                    connectionGeneration = compositeDecoder.decodeNullableSerializableElement(descriptor, 4, Long.serializer(), connectionGeneration) as Long?
                    bitMask = bitMask or 16
                }
                5 -> {
                    activationDeadline = compositeDecoder.decodeNullableSerializableElement(descriptor, 5, String.serializer(), activationDeadline) as String?
                    bitMask = bitMask or 32
                }
                6 -> {
                    expiresAt = compositeDecoder.decodeNullableSerializableElement(descriptor, 6, String.serializer(), expiresAt) as String?
                    bitMask = bitMask or 64
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure must follow the loop before the DTO is built, letting the decoder finish
        // the structure it opened in beginStructure.
        compositeDecoder.endStructure(descriptor)
        return BoostLeaseDto(bitMask, leaseId, grantId, nodeId, status, connectionGeneration, activationDeadline, expiresAt)
    }

    override fun serialize(encoder: Encoder, value: BoostLeaseDto) {
        val dto = value
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        // A null field is skipped unless the encoder asks to write default values; for example, a
        // DTO whose only non-null field is status produces the single element status under that
        // default.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || dto.leaseId != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 0, String.serializer(), dto.leaseId)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || dto.grantId != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 1, String.serializer(), dto.grantId)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || dto.nodeId != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 2, String.serializer(), dto.nodeId)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || dto.status != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 3, String.serializer(), dto.status)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || dto.connectionGeneration != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 4, Long.serializer(), dto.connectionGeneration)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || dto.activationDeadline != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 5, String.serializer(), dto.activationDeadline)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 6) || dto.expiresAt != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 6, String.serializer(), dto.expiresAt)
        }
        compositeEncoder.endStructure(descriptor)
    }

    /**
     * The DTO has no type parameters, so there are no serializers to supply.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

/*
 * Converts GrowthPendingAttemptDto to and from a structured format with six optional elements, all
 * nullable strings, so values such as created_at stay as text with no parsing here. The descriptor
 * order, the childSerializers array and the indices in both directions must agree. Decoding
 * collects the values and a presence bit mask and passes both to the DTO constructor. Encoding
 * writes a field only when it is non-null or the encoder wants defaults.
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
object GrowthPendingAttemptDtoSerializer : GeneratedSerializer<GrowthPendingAttemptDto> {
    /**
     * Marking every element optional means a body lacking any of these keys still decodes.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.acme.core.network.GrowthPendingAttemptDto", this, 6).apply {
            addElement("id", true)
            addElement("state", true)
            addElement("idempotency_key", true)
            addElement("created_at", true)
            addElement("decision_due_at", true)
            addElement("decided_at", true)
        }

    /**
     * One shared String serializer is wrapped six times, in an order that matches element indices
     * 0 to 5.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        return arrayOf(
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable
        )
    }

    override fun deserialize(decoder: Decoder): GrowthPendingAttemptDto {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(descriptor)
        var id: String? = null
        var state: String? = null
        var idempotencyKey: String? = null
        var createdAt: String? = null
        var decisionDueAt: String? = null
        var decidedAt: String? = null
        // Bit i is set for each element i read: id, state and decided_at give 1 + 2 + 32 = 35. An
        // explicit null still sets its bit, so the mask records that the key was present even
        // though its value is null.
        var bitMask = 0
        var keepLoading = true
        while (keepLoading) {
            // Elements are handled in whatever order the input gives them; -1 ends the loop, and
            // any index outside 0 to 5 throws UnknownFieldException.
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                -1 -> keepLoading = false
                0 -> {
                    id = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), id) as String?
                    bitMask = bitMask or 1
                }
                1 -> {
                    state = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, String.serializer(), state) as String?
                    bitMask = bitMask or 2
                }
                2 -> {
                    // A repeated key is decoded again, and the later value replaces the earlier
                    // one.
                    idempotencyKey = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, String.serializer(), idempotencyKey) as String?
                    bitMask = bitMask or 4
                }
                3 -> {
                    createdAt = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, String.serializer(), createdAt) as String?
                    bitMask = bitMask or 8
                }
                4 -> {
                    decisionDueAt = compositeDecoder.decodeNullableSerializableElement(descriptor, 4, String.serializer(), decisionDueAt) as String?
                    bitMask = bitMask or 16
                }
                5 -> {
                    decidedAt = compositeDecoder.decodeNullableSerializableElement(descriptor, 5, String.serializer(), decidedAt) as String?
                    bitMask = bitMask or 32
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // Closing the structure before construction lets the decoder finish reading what
        // beginStructure opened.
        compositeDecoder.endStructure(descriptor)
        return GrowthPendingAttemptDto(bitMask, id, state, idempotencyKey, createdAt, decisionDueAt, decidedAt)
    }

    /**
     * Reads fields straight from the DTO and mirrors the indices used by deserialize, so a value
     * written at index k is read back into the same field.
     */
    override fun serialize(encoder: Encoder, value: GrowthPendingAttemptDto) {
        val dto = value
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        // Example: a DTO with only id and state set writes those two elements when the encoder
        // skips defaults, and all six, nulls included, when it encodes them.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || dto.id != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 0, String.serializer(), dto.id)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || dto.state != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 1, String.serializer(), dto.state)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || dto.idempotencyKey != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 2, String.serializer(), dto.idempotencyKey)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || dto.createdAt != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 3, String.serializer(), dto.createdAt)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || dto.decisionDueAt != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 4, String.serializer(), dto.decisionDueAt)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || dto.decidedAt != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 5, String.serializer(), dto.decidedAt)
        }
        compositeEncoder.endStructure(descriptor)
    }

    /**
     * No type parameters to serialize.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

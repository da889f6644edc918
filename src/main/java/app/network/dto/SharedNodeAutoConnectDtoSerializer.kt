/*
 * Converts SharedNodeAutoConnectDto to and from its snake_case form: a schema version, four
 * millisecond timings and a candidate list. Decoding loops over the element indexes the decoder
 * reports and fills one nullable local per index. It builds the DTO once the decoder signals the
 * end. Encoding writes each element only if it is non-null or the format asks for defaults. No
 * serializer for the candidate list is built here. Every path takes index 5 of
 * SharedNodeAutoConnectDto.serializers and casts it, so that entry must stay a list serializer for
 * SharedNodeAutoConnectCandidateDto.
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

/**
 * Serializer for the auto-connect settings. All six elements are optional, so an empty object
 * decodes to a DTO of nulls.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SharedNodeAutoConnectDtoSerializer : GeneratedSerializer<SharedNodeAutoConnectDto> {
    /**
     * These names and their order fix the indexes 0 to 5 used by childSerializers, deserialize and
     * serialize. Adding or reordering an element means changing all three.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.SharedNodeAutoConnectDto", this, 6).also {
        it.addElement("schema_version", true)
        it.addElement("total_budget_ms", true)
        it.addElement("soft_notice_ms", true)
        it.addElement("per_attempt_timeout_ms", true)
        it.addElement("min_remaining_to_start_ms", true)
        it.addElement("candidates", true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(Int.serializer().nullable, Long.serializer().nullable, Long.serializer().nullable, Long.serializer().nullable, Long.serializer().nullable, (SharedNodeAutoConnectDto.serializers[5] as KSerializer<List<SharedNodeAutoConnectCandidateDto>>).nullable)

    override fun deserialize(decoder: Decoder): SharedNodeAutoConnectDto {
        val composite = decoder.beginStructure(descriptor)
        // The candidates element uses the serializer cached on the DTO
        @Suppress("UNCHECKED_CAST")
        val candidatesSerializer = SharedNodeAutoConnectDto.serializers[5] as KSerializer<List<SharedNodeAutoConnectCandidateDto>>
        // Bit mask of the elements actually read. For example, a payload with only total_budget_ms
        // and candidates gives 2 or 32 = 34. An absent field keeps its null local, which is also the
        // constructor's default.
        var seen = 0
        var schemaVersion: Int? = null
        var totalBudgetMs: Long? = null
        var softNoticeMs: Long? = null
        var perAttemptTimeoutMs: Long? = null
        var minRemainingToStartMs: Long? = null
        var candidates: List<SharedNodeAutoConnectCandidateDto>? = null
        var reading = true
        while (reading) {
            // -1 ends the loop, and an index above 5 throws UnknownFieldException.
            when (val index = composite.decodeElementIndex(descriptor)) {
                -1 -> reading = false

                0 -> {
                    // The value read so far is handed back as previousValue, and the decoded
                    // result replaces it.
                    schemaVersion = composite.decodeNullableSerializableElement(descriptor, 0, Int.serializer(), schemaVersion)
                    seen = seen or 1
                }

                1 -> {
                    totalBudgetMs = composite.decodeNullableSerializableElement(descriptor, 1, Long.serializer(), totalBudgetMs)
                    seen = seen or 2
                }

                2 -> {
                    softNoticeMs = composite.decodeNullableSerializableElement(descriptor, 2, Long.serializer(), softNoticeMs)
                    seen = seen or 4
                }

                3 -> {
                    perAttemptTimeoutMs = composite.decodeNullableSerializableElement(descriptor, 3, Long.serializer(), perAttemptTimeoutMs)
                    seen = seen or 8
                }

                4 -> {
                    minRemainingToStartMs = composite.decodeNullableSerializableElement(descriptor, 4, Long.serializer(), minRemainingToStartMs)
                    seen = seen or 16
                }

                5 -> {
                    // The whole candidate list is read through the cached serializer. A JSON null
                    // here yields null rather than an empty list.
                    candidates = composite.decodeNullableSerializableElement(descriptor, 5, candidatesSerializer, candidates)
                    seen = seen or 32
                }

                else -> throw UnknownFieldException(index)
            }
        }
        // Closing the structure after the loop lets the decoder finish the object before the DTO
        // is built.
        composite.endStructure(descriptor)
        // The six values go in element order.
        return SharedNodeAutoConnectDto(schemaVersion, totalBudgetMs, softNoticeMs, perAttemptTimeoutMs, minRemainingToStartMs, candidates)
    }

    override fun serialize(encoder: Encoder, value: SharedNodeAutoConnectDto) {
        val composite = encoder.beginStructure(descriptor)
        // A null value is left out unless the format encodes defaults. If only totalBudgetMillis
        // is set to 8000, the output is just total_budget_ms: 8000.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.schemaVersion != null) {
            composite.encodeNullableSerializableElement(descriptor, 0, Int.serializer(), value.schemaVersion)
        }

        // The properties end in Millis while the keys end in _ms. The element index, not the name,
        // ties each pair together.
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.totalBudgetMillis != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, Long.serializer(), value.totalBudgetMillis)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.softNoticeMillis != null) {
            composite.encodeNullableSerializableElement(descriptor, 2, Long.serializer(), value.softNoticeMillis)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.perAttemptTimeoutMillis != null) {
            composite.encodeNullableSerializableElement(descriptor, 3, Long.serializer(), value.perAttemptTimeoutMillis)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.minRemainingToStartMillis != null) {
            composite.encodeNullableSerializableElement(descriptor, 4, Long.serializer(), value.minRemainingToStartMillis)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.candidates != null) {
            // This uses the same cached serializer and unchecked cast as childSerializers and
            // deserialize.
            @Suppress("UNCHECKED_CAST")
            composite.encodeNullableSerializableElement(descriptor, 5, SharedNodeAutoConnectDto.serializers[5] as KSerializer<List<SharedNodeAutoConnectCandidateDto>>, value.candidates)
        }

        composite.endStructure(descriptor)
    }
}

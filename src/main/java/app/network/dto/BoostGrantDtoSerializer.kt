/*
 * Converts BoostGrantDto to and from an eleven-element structure whose keys are snake_case names
 * such as grant_id and duration_sec. Element 3 is a Long and element 10 is a Boolean; all the
 * other elements are Strings, so timestamps pass through unparsed. All eleven elements are
 * optional and nullable. deserialize gathers values into local variables until the decoder reports
 * the end, then builds the object with named arguments. serialize walks indices 0 through 10 in
 * order and skips null fields unless the encoder requests defaults.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(InternalSerializationApi::class)
object BoostGrantDtoSerializer : GeneratedSerializer<BoostGrantDto> {
    /**
     * The order of addElement calls assigns the indices used everywhere below, from grant_id at 0
     * to activation_starts_timer at 10. Inserting or reordering an entry shifts every later index,
     * so childSerializers, deserialize and serialize must change with it.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.BoostGrantDto", this, 11).apply {
            addElement("grant_id", true)
            addElement("source", true)
            addElement("status", true)
            addElement("duration_sec", true)
            addElement("period_id", true)
            addElement("available_at", true)
            addElement("available_expires_at", true)
            addElement("activated_at", true)
            addElement("expires_at", true)
            addElement("created_at", true)
            addElement("activation_starts_timer", true)
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * One serializer per descriptor index: Long for duration_sec at 3, Boolean for
     * activation_starts_timer at 10, and String for the remaining nine.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Long.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Boolean.serializer().nullable
    )

    /**
     * Each field starts as null, so a key absent from the input leaves null in the result. That
     * matches the optional flag on every element.
     */
    override fun deserialize(decoder: Decoder): BoostGrantDto {
        val descriptor = this.descriptor
        val input = decoder.beginStructure(descriptor)
        var grantId: String? = null
        var source: String? = null
        var status: String? = null
        var durationSec: Long? = null
        var periodId: String? = null
        var availableAt: String? = null
        var availableExpiresAt: String? = null
        var activatedAt: String? = null
        var expiresAt: String? = null
        var createdAt: String? = null
        var activationStartsTimer: Boolean? = null

        // The loop ends only through the -1 branch or an exception; each iteration consumes one
        // element reported by the decoder.
        while (true) {
            // Unlike the other serializers, each branch passes the matched index rather than a
            // literal. That is equivalent here because each branch handles exactly one index
            // value.
            when (val index = input.decodeElementIndex(descriptor)) {
                -1 -> break
                0 -> grantId = input.decodeNullableSerializableElement(descriptor, index, String.serializer(), grantId)
                1 -> source = input.decodeNullableSerializableElement(descriptor, index, String.serializer(), source)
                2 -> status = input.decodeNullableSerializableElement(descriptor, index, String.serializer(), status)
                // duration_sec is decoded as a Long, so a value with a fractional part or one
                // outside the Long range is left for the format's decoder to reject.
                3 -> durationSec = input.decodeNullableSerializableElement(descriptor, index, Long.serializer(), durationSec)
                4 -> periodId = input.decodeNullableSerializableElement(descriptor, index, String.serializer(), periodId)
                5 -> availableAt = input.decodeNullableSerializableElement(descriptor, index, String.serializer(), availableAt)
                6 -> availableExpiresAt = input.decodeNullableSerializableElement(descriptor, index, String.serializer(), availableExpiresAt)
                7 -> activatedAt = input.decodeNullableSerializableElement(descriptor, index, String.serializer(), activatedAt)
                8 -> expiresAt = input.decodeNullableSerializableElement(descriptor, index, String.serializer(), expiresAt)
                9 -> createdAt = input.decodeNullableSerializableElement(descriptor, index, String.serializer(), createdAt)
                // activation_starts_timer is the only Boolean. Index 10 is the highest valid
                // index; anything larger goes to the UnknownFieldException branch.
                10 -> activationStartsTimer = input.decodeNullableSerializableElement(descriptor, index, Boolean.serializer(), activationStartsTimer)
                else -> throw UnknownFieldException(index)
            }
        }

        // endStructure runs before construction, so a format that checks for trailing content can
        // fail before a BoostGrantDto exists.
        input.endStructure(descriptor)
        // Named arguments keep each local variable bound to its matching property even if the
        // constructor's parameter order changes.
        return BoostGrantDto(
            grantId = grantId,
            source = source,
            status = status,
            durationSec = durationSec,
            periodId = periodId,
            availableAt = availableAt,
            availableExpiresAt = availableExpiresAt,
            activatedAt = activatedAt,
            expiresAt = expiresAt,
            createdAt = createdAt,
            activationStartsTimer = activationStartsTimer
        )
    }

    /**
     * Elements are emitted in index order, so the output keys follow the descriptor order from
     * grant_id to activation_starts_timer.
     */
    override fun serialize(encoder: Encoder, value: BoostGrantDto) {
        val descriptor = this.descriptor
        val output = encoder.beginStructure(descriptor)
        // The same rule applies to each of the eleven fields: a non-null value is always written.
        // A null value is written only if shouldEncodeElementDefault returns true for that index.
        // For example, with defaults off, a grant that has only status set produces just the
        // status key.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.grantId != null) {
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.grantId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.source != null) {
            output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.source)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.status != null) {
            output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.status)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.durationSec != null) {
            output.encodeNullableSerializableElement(descriptor, 3, Long.serializer(), value.durationSec)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.periodId != null) {
            output.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.periodId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.availableAt != null) {
            output.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.availableAt)
        }
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.availableExpiresAt != null) {
            output.encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.availableExpiresAt)
        }
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.activatedAt != null) {
            output.encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.activatedAt)
        }
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.expiresAt != null) {
            output.encodeNullableSerializableElement(descriptor, 8, String.serializer(), value.expiresAt)
        }
        if (output.shouldEncodeElementDefault(descriptor, 9) || value.createdAt != null) {
            output.encodeNullableSerializableElement(descriptor, 9, String.serializer(), value.createdAt)
        }
        // activation_starts_timer is written through the Boolean serializer, and a false value
        // counts as non-null, so it is always emitted.
        if (output.shouldEncodeElementDefault(descriptor, 10) || value.activationStartsTimer != null) {
            output.encodeNullableSerializableElement(descriptor, 10, Boolean.serializer(), value.activationStartsTimer)
        }
        // The structure is closed once after all eleven conditional writes, including when none of
        // them produced output.
        output.endStructure(descriptor)
    }
}

/*
 * Converts BoostPromptsDto to and from a six-field structure through kotlinx.serialization's
 * encoder and decoder API. The descriptor fixes the serial names and element indices 0 to 5, and
 * childSerializers lists each element's serializer in the same order. serialize and deserialize
 * address elements by those indices, so all three must change together. Every field is nullable
 * and optional: nulls are left out on encode unless the format asks for defaults, and absent keys
 * decode to null.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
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

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object BoostPromptsDtoSerializer : GeneratedSerializer<BoostPromptsDto> {
    /**
     * The second addElement argument marks each element optional, so a missing key is not an error
     * when decoding.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.elteto.core.network.BoostPromptsDto",
        this,
        6
    ).apply {
        addElement("shown", true)
        addElement("max", true)
        // min_interval_sec is carried as a Long; last_shown_at and next_allowed_at stay raw
        // strings, with no date parsing here.
        addElement("min_interval_sec", true)
        addElement("last_shown_at", true)
        addElement("next_allowed_at", true)
        addElement("allowed", true)
    }

    /**
     * Positions must match the descriptor indices: 0 and 1 Int, 2 Long, 3 and 4 String, 5 Boolean.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer().nullable,
        Int.serializer().nullable,
        Long.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Boolean.serializer().nullable
    )

    /**
     * The DTO has no type parameters, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, value: BoostPromptsDto) {
        val output = encoder.beginStructure(descriptor)
        // An element is written when the encoder wants defaults or the value is non-null; with
        // default Json settings, a DTO holding only allowed = true writes just that one key.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.shown != null) {
            output.encodeNullableSerializableElement(descriptor, 0, Int.serializer().nullable, value.shown)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.max != null) {
            output.encodeNullableSerializableElement(descriptor, 1, Int.serializer().nullable, value.max)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.minIntervalSec != null) {
            output.encodeNullableSerializableElement(descriptor, 2, Long.serializer().nullable, value.minIntervalSec)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.lastShownAt != null) {
            output.encodeNullableSerializableElement(descriptor, 3, String.serializer().nullable, value.lastShownAt)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.nextAllowedAt != null) {
            output.encodeNullableSerializableElement(descriptor, 4, String.serializer().nullable, value.nextAllowedAt)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.allowed != null) {
            output.encodeNullableSerializableElement(descriptor, 5, Boolean.serializer().nullable, value.allowed)
        }
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): BoostPromptsDto {
        val input = decoder.beginStructure(descriptor)
        var shown: Int? = null
        var max: Int? = null
        var minIntervalSec: Long? = null
        var lastShownAt: String? = null
        var nextAllowedAt: String? = null
        var allowed: Boolean? = null
        // Elements are read in whatever order the input gives them until DECODE_DONE. Each case
        // overwrites its local, so a key seen twice keeps the later value and a key never seen
        // stays null.
        loop@ while (true) {
            // An index outside 0 to 5 raises UnknownFieldException.
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> shown = input.decodeNullableSerializableElement(descriptor, 0, Int.serializer().nullable, shown)
                1 -> max = input.decodeNullableSerializableElement(descriptor, 1, Int.serializer().nullable, max)
                2 -> minIntervalSec = input.decodeNullableSerializableElement(descriptor, 2, Long.serializer().nullable, minIntervalSec)
                3 -> lastShownAt = input.decodeNullableSerializableElement(descriptor, 3, String.serializer().nullable, lastShownAt)
                4 -> nextAllowedAt = input.decodeNullableSerializableElement(descriptor, 4, String.serializer().nullable, nextAllowedAt)
                5 -> allowed = input.decodeNullableSerializableElement(descriptor, 5, Boolean.serializer().nullable, allowed)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // Every field is passed through as decoded, nulls included.
        return BoostPromptsDto(
            shown = shown,
            max = max,
            minIntervalSec = minIntervalSec,
            lastShownAt = lastShownAt,
            nextAllowedAt = nextAllowedAt,
            allowed = allowed
        )
    }
}

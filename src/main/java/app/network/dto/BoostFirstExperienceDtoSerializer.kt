/*
 * Encodes and decodes BoostFirstExperienceDto as a structure of four optional, nullable elements:
 * eligible, reason, duration_sec and auto_activate. The descriptor fixes their indices at 0 to 3.
 * childSerializers, serialize and deserialize all address elements by those same indices, so the
 * four places must stay in step. Serialize writes in index order and drops nulls unless the
 * encoder wants defaults. Deserialize accepts keys in any order and builds the DTO from what it
 * read.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
internal object BoostFirstExperienceDtoSerializer : GeneratedSerializer<BoostFirstExperienceDto> {
    /**
     * Element order sets the indices used everywhere below: eligible is 0, reason 1, duration_sec
     * 2 and auto_activate 3. Marking each one optional lets the input omit the key.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.elteto.core.network.BoostFirstExperienceDto") {
            element("eligible", Boolean.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("reason", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("duration_sec", Long.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("auto_activate", Boolean.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
        }

    /**
     * Holds one serializer per descriptor element, in the same index order; all are nullable to
     * match the nullable properties.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Boolean.serializer().nullable,
        String.serializer().nullable,
        Long.serializer().nullable,
        Boolean.serializer().nullable,
    )

    /**
     * The DTO has no type parameters, so there are no serializers to supply.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, value: BoostFirstExperienceDto) {
        val serialDesc = descriptor
        val output = encoder.beginStructure(serialDesc)
        // An element is written when it is non-null or when the encoder wants defaults. Example:
        // with eligible = true, reason = null and defaults not requested, only eligible is
        // written; if defaults are requested, reason is also written, as an explicit null.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || value.eligible != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                0,
                Boolean.serializer(),
                value.`eligible`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || value.reason != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                1,
                String.serializer(),
                value.`reason`,
            )
        }
        // A durationSec of 0 is non-null and is still written; only null is dropped.
        if (output.shouldEncodeElementDefault(serialDesc, 2) || value.durationSec != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                2,
                Long.serializer(),
                value.`durationSec`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || value.autoActivate != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                3,
                Boolean.serializer(),
                value.`autoActivate`,
            )
        }
        // Closes the structure, so every element must be written before this call.
        output.endStructure(serialDesc)
    }

    /**
     * Loops on decodeElementIndex, which yields indices in input order. Each local starts as null,
     * so a key the input omits stays null, and a repeated key replaces the earlier value.
     */
    override fun deserialize(decoder: Decoder): BoostFirstExperienceDto {
        val serialDesc = descriptor
        val input = decoder.beginStructure(serialDesc)
        // Bit mask of the elements present in the input.
        var seen = 0
        var `eligible`: Boolean? = null
        var `reason`: String? = null
        var `durationSec`: Long? = null
        var `autoActivate`: Boolean? = null
        var loop = true
        while (loop) {
            // Each index names a descriptor element; any index outside 0 to 3, other than
            // DECODE_DONE, throws UnknownFieldException.
            when (val idx = input.decodeElementIndex(serialDesc)) {
                CompositeDecoder.DECODE_DONE -> {
                    loop = false
                }

                0 -> {
                    `eligible` = input.decodeNullableSerializableElement(
                        serialDesc,
                        0,
                        Boolean.serializer(),
                        `eligible`,
                    )
                    // Bits follow 1 shl index: input with only eligible and duration_sec ends with
                    // seen = 0x1 or 0x4 = 0x5. An explicit null still sets the bit, so the mask
                    // tells a null key from a missing one.
                    seen = seen or 0x1
                }

                1 -> {
                    `reason` = input.decodeNullableSerializableElement(
                        serialDesc,
                        1,
                        String.serializer(),
                        `reason`,
                    )
                    seen = seen or 0x2
                }

                2 -> {
                    `durationSec` = input.decodeNullableSerializableElement(
                        serialDesc,
                        2,
                        Long.serializer(),
                        `durationSec`,
                    )
                    seen = seen or 0x4
                }

                3 -> {
                    `autoActivate` = input.decodeNullableSerializableElement(
                        serialDesc,
                        3,
                        Boolean.serializer(),
                        `autoActivate`,
                    )
                    seen = seen or 0x8
                }

                else -> throw UnknownFieldException(idx)
            }
        }
        // Finishes the structure only after DECODE_DONE, once the decoder has consumed every
        // element.
        input.endStructure(serialDesc)
        // The four decoded values go to the constructor; the presence mask does not.
        return BoostFirstExperienceDto(
            eligible = `eligible`,
            reason = `reason`,
            durationSec = `durationSec`,
            autoActivate = `autoActivate`,
        )
    }
}

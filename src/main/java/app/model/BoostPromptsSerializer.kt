/*
 * Converts BoostPrompts to and from kotlinx.serialization formats as a five-element structure of
 * four nullable numbers and one Boolean. Every element is declared optional, so decoding leaves an
 * absent field at null or false. Encoding omits a field that is null or false unless the format
 * asks for defaults to be written. The descriptor's element indices are shared by
 * childSerializers, deserialize and serialize, so their order must stay aligned across all three.
 */
package app.model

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
object BoostPromptsSerializer : GeneratedSerializer<BoostPrompts> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.model.BoostPrompts", this, 5).apply {
            // Marking each element optional lets input omit any of them without raising a
            // missing-field error.
            addElement("shown", true)
            addElement("max", true)
            addElement("minIntervalSec", true)
            addElement("nextAllowedAtMillis", true)
            addElement("allowed", true)
        }

    /**
     * Entries line up by index with the descriptor: the nullable wrappers match the four
     * Int?/Long? fields, and allowed uses a plain Boolean serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            Int.serializer().nullable,
            Int.serializer().nullable,
            Long.serializer().nullable,
            Long.serializer().nullable,
            Boolean.serializer()
        )
    }

    override fun deserialize(decoder: Decoder): BoostPrompts {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var shown: Int? = null
        var max: Int? = null
        var minIntervalSec: Long? = null
        var nextAllowedAtMillis: Long? = null
        // These starting values are what the result carries for any element missing from the
        // input; for example, input holding only allowed=true yields shown, max, minIntervalSec
        // and nextAllowedAtMillis all null.
        var allowed = false
        var mask = 0
        var decodingComplete = false

        while (!decodingComplete) {
            // Indices come from the descriptor order. A result of -1 ends the loop, and an index
            // outside 0..4 fails with UnknownFieldException.
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                -1 -> decodingComplete = true
                0 -> {
                    // The nullable element decoder is used, so an explicit null in the input is
                    // accepted and kept as null instead of failing.
                    shown = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, Int.serializer(), shown)
                    mask = mask or 1
                }
                1 -> {
                    max = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, Int.serializer(), max)
                    mask = mask or (1 shl 1)
                }
                2 -> {
                    minIntervalSec = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, Long.serializer(), minIntervalSec)
                    mask = mask or (1 shl 2)
                }
                3 -> {
                    nextAllowedAtMillis = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, Long.serializer(), nextAllowedAtMillis)
                    mask = mask or (1 shl 3)
                }
                4 -> {
                    // allowed is read as a non-null Boolean, so unlike the other four elements it
                    // cannot be supplied as null.
                    allowed = compositeDecoder.decodeBooleanElement(descriptor, 4)
                    mask = mask or (1 shl 4)
                }
                else -> throw UnknownFieldException(index)
            }
        }

        compositeDecoder.endStructure(descriptor)
        return BoostPrompts(
            shown = shown,
            max = max,
            minIntervalSec = minIntervalSec,
            nextAllowedAtMillis = nextAllowedAtMillis,
            allowed = allowed
        )
    }

    override fun serialize(encoder: Encoder, value: BoostPrompts) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        // shouldEncodeElementDefault reflects the format's default-encoding setting. With Json's
        // default configuration, a value with shown = 3, the other numbers null and allowed =
        // false is written with only the shown key.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.shown != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 0, Int.serializer(), value.shown)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.max != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 1, Int.serializer(), value.max)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.minIntervalSec != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 2, Long.serializer(), value.minIntervalSec)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.nextAllowedAtMillis != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 3, Long.serializer(), value.nextAllowedAtMillis)
        }
        // false counts as the default for allowed, so false is dropped under the same rule, while
        // true is always written.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || value.allowed) {
            compositeEncoder.encodeBooleanElement(descriptor, 4, value.allowed)
        }
        // endStructure closes the structure opened by beginStructure, even when every element was
        // skipped; the result is then an empty structure.
        compositeEncoder.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

/*
 * Converts a ServerQuality to and from a structure of four optional nullable elements, with
 * indexes 0 to 3 following the descriptor's declaration order. Decoding collects whichever
 * elements arrive, in any order, and leaves every absent one null, so an empty structure yields a
 * ServerQuality with all four fields null. Encoding writes a field only when it is non-null or the
 * format asks for defaults. The descriptor, deserialize and serialize must agree on each index, so
 * a new field needs all three changed together.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ServerQualitySerializer : KSerializer<ServerQuality> {
    /**
     * Every element is marked optional, so input that has none of them is still valid and decodes
     * to all nulls.
     */
    override val descriptor = buildClassSerialDescriptor("com.elteto.core.model.ServerQuality") {
        element<Int?>("latencyMs", isOptional = true)
        element<Double?>("load", isOptional = true)
        element<Double?>("score", isOptional = true)
        element<Double?>("uptimePercent", isOptional = true)
    }

    override fun deserialize(decoder: Decoder): ServerQuality {
        val dec = decoder.beginStructure(descriptor)
        var latencyMs: Int? = null
        var load: Double? = null
        var score: Double? = null
        var uptimePercent: Double? = null
        // Reads until DECODE_DONE; a repeated element overwrites the earlier value, and any index
        // other than 0 to 3 throws UnknownFieldException.
        loop@ while (true) {
            when (val index = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                // Each element goes through a nullable serializer, so an explicit null in the
                // input decodes to null rather than failing; the current local value is passed as
                // the previous one.
                0 -> latencyMs = dec.decodeNullableSerializableElement(descriptor, 0, Int.serializer().nullable, latencyMs)
                1 -> load = dec.decodeNullableSerializableElement(descriptor, 1, Double.serializer().nullable, load)
                2 -> score = dec.decodeNullableSerializableElement(descriptor, 2, Double.serializer().nullable, score)
                3 -> uptimePercent = dec.decodeNullableSerializableElement(descriptor, 3, Double.serializer().nullable, uptimePercent)
                else -> throw UnknownFieldException(index)
            }
        }
        dec.endStructure(descriptor)
        // Named arguments tie each decoded value to its own field regardless of the constructor's
        // parameter order.
        return ServerQuality(latencyMs = latencyMs, load = load, score = score, uptimePercent = uptimePercent)
    }

    override fun serialize(encoder: Encoder, value: ServerQuality) {
        encoder.beginStructure(descriptor).apply {
            // For example, latencyMs = 40 with the other fields null and defaults not forced
            // writes only element 0; decoding that output gives back the same four values.
            if (shouldEncodeElementDefault(descriptor, 0) || value.latencyMs != null) {
                encodeNullableSerializableElement(descriptor, 0, Int.serializer().nullable, value.latencyMs)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.load != null) {
                encodeNullableSerializableElement(descriptor, 1, Double.serializer().nullable, value.load)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.score != null) {
                encodeNullableSerializableElement(descriptor, 2, Double.serializer().nullable, value.score)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || value.uptimePercent != null) {
                encodeNullableSerializableElement(descriptor, 3, Double.serializer().nullable, value.uptimePercent)
            }
            // Closes the structure only after all four conditional writes, whether or not any
            // element was written.
            endStructure(descriptor)
        }
    }
}

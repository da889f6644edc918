/*
 * Serializes PromoPendingSummary as five elements: an id, a day count, an expiry string, a Long
 * traffic figure and a server count. Decoding takes elements in whatever order the decoder yields
 * and records each in a bit mask. Construction then requires both strings, throwing a
 * SerializationException that names id or expiredAt if either was never read. Encoding writes all
 * five elements in index order with no default skipping.
 */
@file:OptIn(InternalSerializationApi::class)

package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

object PromoPendingSummarySerializer : GeneratedSerializer<PromoPendingSummary> {
    /**
     * Every element is marked required, and the index order here has to match childSerializers and
     * the indices used in both encode and decode.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.PromoPendingSummary") {
        element("id", String.serializer().descriptor, isOptional = false)
        element("durationDays", Int.serializer().descriptor, isOptional = false)
        element("expiredAt", String.serializer().descriptor, isOptional = false)
        element("trafficUsedDuring", Long.serializer().descriptor, isOptional = false)
        element("serversUsedCount", Int.serializer().descriptor, isOptional = false)
    }

    /**
     * One serializer per element in descriptor order; trafficUsedDuring is the only Long, at slot
     * 3.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        Int.serializer(),
        String.serializer(),
        Long.serializer(),
        Int.serializer()
    )

    override fun deserialize(decoder: Decoder): PromoPendingSummary {
        val desc = descriptor
        val dec = decoder.beginStructure(desc)
        // Strings start as null so construction can tell when one was never read.
        var id: String? = null
        var durationDays = 0
        var expiredAt: String? = null
        var trafficUsedDuring = 0L
        var serversUsedCount = 0
        // Bits follow the indices: id 0x1, durationDays 0x2, expiredAt 0x4, trafficUsedDuring 0x8
        // and serversUsedCount 0x10, giving 0x1F when all five arrive.
        var seenMask = 0
        var done = true
        while (done) {
            // Input order need not match declaration order; a repeated key overwrites the earlier
            // value, and an index above 4 throws.
            when (val idx = dec.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> done = false
                0 -> { id = dec.decodeStringElement(desc, 0); seenMask = seenMask or 0x1 }
                1 -> { durationDays = dec.decodeIntElement(desc, 1); seenMask = seenMask or 0x2 }
                2 -> { expiredAt = dec.decodeStringElement(desc, 2); seenMask = seenMask or 0x4 }
                3 -> { trafficUsedDuring = dec.decodeLongElement(desc, 3); seenMask = seenMask or 0x8 }
                4 -> { serversUsedCount = dec.decodeIntElement(desc, 4); seenMask = seenMask or 0x10 }
                else -> throw SerializationException("An unknown field for index $idx")
            }
        }
        // Runs before the required-field checks, so the input is fully consumed before either
        // string check can fail.
        dec.endStructure(desc)
        // The arguments are passed by name. Swapping durationDays and serversUsedCount would still
        // compile, so keep them matched by name.
        return app.model.PromoPendingSummary(
            id = id ?: throw SerializationException("Field 'id' is required"),
            durationDays = durationDays,
            expiredAt = expiredAt ?: throw SerializationException("Field 'expiredAt' is required"),
            trafficUsedDuring = trafficUsedDuring,
            serversUsedCount = serversUsedCount
        )
    }

    /**
     * Writes every element unconditionally in index order; trafficUsedDuring goes out as a Long,
     * matching its descriptor entry.
     */
    override fun serialize(encoder: Encoder, value: PromoPendingSummary) {
        val desc = descriptor
        val enc = encoder.beginStructure(desc)
        enc.encodeStringElement(desc, 0, value.id)
        enc.encodeIntElement(desc, 1, value.durationDays)
        enc.encodeStringElement(desc, 2, value.expiredAt)
        enc.encodeLongElement(desc, 3, value.trafficUsedDuring)
        enc.encodeIntElement(desc, 4, value.serversUsedCount)
        enc.endStructure(desc)
    }

    override fun typeParametersSerializers() = emptyArray<kotlinx.serialization.KSerializer<*>>()
}

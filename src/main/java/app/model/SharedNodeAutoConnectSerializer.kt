/*
 * Serializes SharedNodeAutoConnect as six required elements: a schema version, four millisecond
 * limits and a candidate list whose serializer is slot 5 of SharedNodeAutoConnect.serializers().
 * Decoding accepts elements in any order and sets one mask bit per element. It rejects the input
 * unless all six bits are set, and only then builds the object. Encoding writes all six in index
 * order. The descriptor, childSerializers, deserialize and serialize share indices 0 to 5, so a
 * change to one element's position must be made in all four.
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
import kotlinx.serialization.internal.throwMissingFieldException

object SharedNodeAutoConnectSerializer : GeneratedSerializer<SharedNodeAutoConnect> {
    /**
     * Each element is required, matching the full-mask check in deserialize.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.SharedNodeAutoConnect") {
        element("schemaVersion", Int.serializer().descriptor, isOptional = false)
        element("totalBudgetMillis", Long.serializer().descriptor, isOptional = false)
        element("softNoticeMillis", Long.serializer().descriptor, isOptional = false)
        element("perAttemptTimeoutMillis", Long.serializer().descriptor, isOptional = false)
        element("minRemainingToStartMillis", Long.serializer().descriptor, isOptional = false)
        element("candidates", SharedNodeAutoConnect.serializers()[5].descriptor, isOptional = false)
    }

    /**
     * The order matches the descriptor, so slot i must be the serializer for element i.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer(),
        Long.serializer(),
        Long.serializer(),
        Long.serializer(),
        Long.serializer(),
        SharedNodeAutoConnect.serializers()[5]
    )

    override fun deserialize(decoder: Decoder): SharedNodeAutoConnect {
        val desc = descriptor
        val dec = decoder.beginStructure(desc)
        // Taken once so the candidate serializer at slot 5 is reused inside the loop.
        val s = SharedNodeAutoConnect.serializers()
        var schemaVersion = 0
        var totalBudgetMillis = 0L
        var softNoticeMillis = 0L
        var perAttemptTimeoutMillis = 0L
        var minRemainingToStartMillis = 0L
        var candidates: List<SharedNodeAutoConnectCandidate>? = null
        // Bits map to indices, from 0x1 for schemaVersion to 0x20 for candidates; e.g. input
        // missing softNoticeMillis ends at 0x3F minus 0x4, which is 0x3B.
        var seenMask = 0
        var done = true
        while (done) {
            // Elements may arrive in any order; a repeated key overwrites the earlier value, and
            // an index above 5 throws.
            when (val idx = dec.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> done = false
                0 -> { schemaVersion = dec.decodeIntElement(desc, 0); seenMask = seenMask or 0x1 }
                1 -> { totalBudgetMillis = dec.decodeLongElement(desc, 1); seenMask = seenMask or 0x2 }
                2 -> { softNoticeMillis = dec.decodeLongElement(desc, 2); seenMask = seenMask or 0x4 }
                3 -> { perAttemptTimeoutMillis = dec.decodeLongElement(desc, 3); seenMask = seenMask or 0x8 }
                4 -> { minRemainingToStartMillis = dec.decodeLongElement(desc, 4); seenMask = seenMask or 0x10 }
                5 -> { candidates = dec.decodeSerializableElement(desc, 5, s[5], candidates); seenMask = seenMask or 0x20 }
                else -> throw SerializationException("An unknown field for index $idx")
            }
        }
        // The structure is closed before the mask is checked, so all input is consumed first.
        dec.endStructure(desc)
        // Every element is required, so a clear bit fails here; the fields follow in element order.
        if (seenMask != 0x3F) throwMissingFieldException(seenMask, 0x3F, desc)
        // The mask check above has already confirmed that candidates was read before the !! below
        // runs.
        return app.model.SharedNodeAutoConnect(
            schemaVersion,
            totalBudgetMillis,
            softNoticeMillis,
            perAttemptTimeoutMillis,
            minRemainingToStartMillis,
            candidates!!
        )
    }

    /**
     * Writes all six elements unconditionally in index order, using the same slot-5 serializer as
     * decoding so the output reads back.
     */
    override fun serialize(encoder: Encoder, value: SharedNodeAutoConnect) {
        val desc = descriptor
        val enc = encoder.beginStructure(desc)
        enc.encodeIntElement(desc, 0, value.schemaVersion)
        enc.encodeLongElement(desc, 1, value.totalBudgetMillis)
        enc.encodeLongElement(desc, 2, value.softNoticeMillis)
        enc.encodeLongElement(desc, 3, value.perAttemptTimeoutMillis)
        enc.encodeLongElement(desc, 4, value.minRemainingToStartMillis)
        enc.encodeSerializableElement(desc, 5, SharedNodeAutoConnect.serializers()[5], value.candidates)
        enc.endStructure(desc)
    }

    override fun typeParametersSerializers() = emptyArray<kotlinx.serialization.KSerializer<*>>()
}

/*
 * Converts AutoSelectPlan to and from any kotlinx.serialization format as an eight-element class:
 * a schema version, a pool string, four millisecond limits, a parallel-probe object and a
 * candidate list. The descriptor, childSerializers, deserialize and serialize all use the same
 * indices 0 to 7, so moving an element means changing all four places together. The candidate
 * list's serializer comes from slot 7 of AutoSelectPlan.serializers(), and the probe uses
 * AutoSelectParallelProbe.serializer(). Decoding accepts elements in whatever order the decoder
 * yields them and builds the object only after all eight have been seen.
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

object AutoSelectPlanSerializer : GeneratedSerializer<AutoSelectPlan> {
    /**
     * Every element is marked required, which matches the full-mask check in deserialize; formats
     * use the serial name given here as the type name.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.AutoSelectPlan") {
        element("schemaVersion", Int.serializer().descriptor, isOptional = false)
        element("pool", String.serializer().descriptor, isOptional = false)
        element("totalBudgetMillis", Long.serializer().descriptor, isOptional = false)
        element("softNoticeMillis", Long.serializer().descriptor, isOptional = false)
        element("perAttemptTimeoutMillis", Long.serializer().descriptor, isOptional = false)
        element("minRemainingToStartMillis", Long.serializer().descriptor, isOptional = false)
        element("parallelProbe", AutoSelectParallelProbe.serializer().descriptor, isOptional = false)
        element("candidates", AutoSelectPlan.serializers()[7].descriptor, isOptional = false)
    }

    /**
     * Returns one serializer per element in descriptor order, so slot i must serve element i or
     * lookups by element index pair a field with the wrong type.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer(),
        String.serializer(),
        Long.serializer(),
        Long.serializer(),
        Long.serializer(),
        Long.serializer(),
        AutoSelectParallelProbe.serializer(),
        AutoSelectPlan.serializers()[7]
    )

    override fun deserialize(decoder: Decoder): AutoSelectPlan {
        val desc = descriptor
        val dec = decoder.beginStructure(desc)
        // Fetched once so the loop reuses the candidate-list serializer at slot 7 rather than
        // calling serializers() for each element.
        val s = AutoSelectPlan.serializers()
        // Primitives start at zero and references at null; these placeholders never reach the
        // result, because the mask check rejects any element that was never read.
        var schemaVersion = 0
        var pool: String? = null
        var totalBudgetMillis = 0L
        var softNoticeMillis = 0L
        var perAttemptTimeoutMillis = 0L
        var minRemainingToStartMillis = 0L
        var parallelProbe: AutoSelectParallelProbe? = null
        var candidates: List<AutoSelectCandidate>? = null
        // Bit i is set when element i is read, e.g. schemaVersion sets 0x1 and candidates sets
        // 0x80; a repeated key overwrites the value and leaves the bit as it was.
        var seenMask = 0
        var done = true
        // Runs until the decoder reports DECODE_DONE, which flips done to false; any index outside
        // 0..7 raises SerializationException.
        while (done) {
            when (val idx = dec.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> done = false
                0 -> { schemaVersion = dec.decodeIntElement(desc, 0); seenMask = seenMask or 0x1 }
                1 -> { pool = dec.decodeStringElement(desc, 1); seenMask = seenMask or 0x2 }
                2 -> { totalBudgetMillis = dec.decodeLongElement(desc, 2); seenMask = seenMask or 0x4 }
                3 -> { softNoticeMillis = dec.decodeLongElement(desc, 3); seenMask = seenMask or 0x8 }
                4 -> { perAttemptTimeoutMillis = dec.decodeLongElement(desc, 4); seenMask = seenMask or 0x10 }
                5 -> { minRemainingToStartMillis = dec.decodeLongElement(desc, 5); seenMask = seenMask or 0x20 }
                6 -> { parallelProbe = dec.decodeSerializableElement(desc, 6, AutoSelectParallelProbe.serializer(), parallelProbe); seenMask = seenMask or 0x40 }
                7 -> { candidates = dec.decodeSerializableElement(desc, 7, s[7], candidates); seenMask = seenMask or 0x80 }
                else -> throw SerializationException("An unknown field for index $idx")
            }
        }
        // Closes the structure before validation, so a missing field is reported only after the
        // whole object has been consumed.
        dec.endStructure(desc)
        // A complete plan reaches 0xFF; e.g. input without candidates ends at 0x7F, and the helper
        // reports the element of the clear bit instead of letting candidates!! fail with a
        // null-pointer error.
        if (seenMask != 0xFF) throwMissingFieldException(seenMask, 0xFF, desc)
        // The fields follow in element order, so adding an element means changing this call too.
        return app.model.AutoSelectPlan(
            schemaVersion,
            pool!!,
            totalBudgetMillis,
            softNoticeMillis,
            perAttemptTimeoutMillis,
            minRemainingToStartMillis,
            parallelProbe!!,
            candidates!!
        )
    }

    /**
     * Writes all eight elements in index order with no default skipping, since none is optional;
     * the serializers must match childSerializers so the output decodes back.
     */
    override fun serialize(encoder: Encoder, value: AutoSelectPlan) {
        val desc = descriptor
        val enc = encoder.beginStructure(desc)
        enc.encodeIntElement(desc, 0, value.schemaVersion)
        enc.encodeStringElement(desc, 1, value.pool)
        enc.encodeLongElement(desc, 2, value.totalBudgetMillis)
        enc.encodeLongElement(desc, 3, value.softNoticeMillis)
        enc.encodeLongElement(desc, 4, value.perAttemptTimeoutMillis)
        enc.encodeLongElement(desc, 5, value.minRemainingToStartMillis)
        enc.encodeSerializableElement(desc, 6, AutoSelectParallelProbe.serializer(), value.parallelProbe)
        enc.encodeSerializableElement(desc, 7, AutoSelectPlan.serializers()[7], value.candidates)
        enc.endStructure(desc)
    }

    /**
     * AutoSelectPlan has no type parameters, so there are no argument serializers to supply.
     */
    override fun typeParametersSerializers() = emptyArray<kotlinx.serialization.KSerializer<*>>()
}

/*
 * Converts ReferralMilestone to and from a structured format with three required elements: count,
 * rewardDays and claimed. Decoding records each element it sees as a bit in bitMask0 and throws a
 * missing-field error unless all three bits are set. Encoding writes all three unconditionally,
 * since none is optional.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
public object ReferralMilestoneSerializer : GeneratedSerializer<ReferralMilestone> {

    public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer(),
        Int.serializer(),
        Boolean.serializer(),
    )

    public override fun deserialize(decoder: Decoder): ReferralMilestone {
        // Primitive locals need placeholder values, so the bit mask, not these zeros or false,
        // shows whether an element was read.
        var field0 = 0
        var field1 = 0
        var field2 = false
        // Bit 0x1 marks count, 0x2 marks rewardDays and 0x4 marks claimed, so 0x7 means all three
        // arrived.
        var bitMask0 = 0
        decoder.decodeStructure(
            descriptor,
        ) {
            LOOP@ while (true) {
                when (val i = decodeElementIndex(descriptor)) {
                    0 -> {
                        field0 = decodeIntElement(
                            descriptor = descriptor,
                            index = 0
                        )
                        bitMask0 = bitMask0 or 0x1
                    }
                    1 -> {
                        field1 = decodeIntElement(
                            descriptor = descriptor,
                            index = 1
                        )
                        bitMask0 = bitMask0 or 0x2
                    }
                    2 -> {
                        field2 = decodeBooleanElement(
                            descriptor = descriptor,
                            index = 2
                        )
                        bitMask0 = bitMask0 or 0x4
                    }
                    CompositeDecoder.DECODE_DONE -> break@LOOP
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        // all three fields are required
        if (bitMask0 != 0x7) {
            // throwMissingFieldException compares the seen bits with 0x7 to report the absent
            // elements; for example, a bitMask0 of 0x5 means rewardDays is missing.
            throwMissingFieldException(bitMask0, 0x7, descriptor)
        }
        // Arguments are positional, so this relies on the constructor taking count, rewardDays and
        // claimed in that order.
        return ReferralMilestone(
            field0,
            field1,
            field2,
        )
    }

    /**
     * Every element is written with no default check, matching the descriptor, where none is
     * optional.
     */
    public override fun serialize(encoder: Encoder, value: ReferralMilestone) {
        encoder.encodeStructure(
            descriptor,
        ) {
            encodeIntElement(
                descriptor = descriptor,
                index = 0,
                value = value.count
            )
            encodeIntElement(
                descriptor = descriptor,
                index = 1,
                value = value.rewardDays
            )
            encodeBooleanElement(
                descriptor = descriptor,
                index = 2,
                value = value.claimed
            )
        }
    }

    /**
     * The three element names and their order fix the indexes 0 to 2 used in both directions.
     */
    public override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.ReferralMilestone") {
        element("count", Int.serializer().descriptor, isOptional = false)
        element("rewardDays", Int.serializer().descriptor, isOptional = false)
        element("claimed", Boolean.serializer().descriptor, isOptional = false)
    }
}

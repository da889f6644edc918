/*
 * Converts ReferralMilestoneDto to and from a structure of three required primitive elements:
 * count and reward_days as Ints, and claimed as a Boolean. deserialize starts the locals at 0, 0
 * and false and overwrites each one as its index arrives. It records the indices seen in a bit
 * mask and passes the mask and the three values to the DTO's constructor. serialize writes every
 * element unconditionally, in index order.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/** Generated [KSerializer] for [ReferralMilestoneDto]. */
@OptIn(InternalSerializationApi::class)
object ReferralMilestoneDtoSerializer : GeneratedSerializer<ReferralMilestoneDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.ReferralMilestoneDto", this, 3).apply {
            addElement("count", false)
            addElement("reward_days", false)
            addElement("claimed", false)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The order must mirror descriptor indices 0, 1 and 2.
        return arrayOf(Int.serializer(), Int.serializer(), Boolean.serializer())
    }

    override fun deserialize(decoder: Decoder): ReferralMilestoneDto {
        val descriptor = this.descriptor
        val input = decoder.beginStructure(descriptor)
        // Bit mask of the element indices read from the input.
        var seen = 0
        // These starting values are what the constructor receives for an element the input never
        // names, together with a mask that lacks that element's bit.
        var count = 0
        var rewardDays = 0
        var claimed = false
        var loop = true
        while (loop) {
            // The loop ends on -1. An index outside 0 to 2 throws UnknownFieldException.
            when (val w = input.decodeElementIndex(descriptor)) {
                -1 -> loop = false
                0 -> {
                    // For example, {"count":3,"claimed":true} sets count to 3 and claimed to true,
                    // giving seen = 1 or 4 = 5, while rewardDays stays 0.
                    count = input.decodeIntElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    rewardDays = input.decodeIntElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    claimed = input.decodeBooleanElement(descriptor, 2)
                    seen = seen or 4
                }
                else -> throw UnknownFieldException(w)
            }
        }
        input.endStructure(descriptor)
        // The mask comes first, then the values in descriptor order.
        return ReferralMilestoneDto(seen, count, rewardDays, claimed)
    }

    override fun serialize(encoder: Encoder, value: ReferralMilestoneDto) {
        val dto = value
        val descriptor = this.descriptor
        val output = encoder.beginStructure(descriptor)
        // There is no default check, so 0 and false are written like any other value.
        output.encodeIntElement(descriptor, 0, dto.count)
        output.encodeIntElement(descriptor, 1, dto.rewardDays)
        output.encodeBooleanElement(descriptor, 2, dto.claimed)
        output.endStructure(descriptor)
    }
}

/*
 * Reads and writes an active promotion made of four required elements: a plan name, an Int day
 * count and two strings. Writing emits all four in index order. Reading accepts them in any order
 * and checks a four-bit mask before building the record.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

public object PromoActiveStateDtoSerializer : GeneratedSerializer<PromoActiveStateDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.PromoActiveStateDto", this, 4).apply {
        // All four elements are required (false), and their call order sets the indices 0 to 3
        // used by the encode and decode calls below.
        addElement("plan_name", false)
        addElement("duration_days", false)
        addElement("activated_at", false)
        addElement("expires_at", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        IntSerializer,
        StringSerializer,
        StringSerializer,
    )

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, `value`: PromoActiveStateDto) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.planName)
        output.encodeIntElement(descriptor, 1, value.durationDays)
        output.encodeStringElement(descriptor, 2, value.activatedAt)
        output.encodeStringElement(descriptor, 3, value.expiresAt)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): PromoActiveStateDto {
        var planName: String? = null
        // durationDays starts at 0 but reaches the constructor only once bit 0x2 shows
        // duration_days was decoded, so a missing count is never read as zero days.
        var durationDays: Int = 0
        var activatedAt: String? = null
        var expiresAt: String? = null
        var bitMask0 = 0
        val input = decoder.beginStructure(descriptor)
        var loop = true
        while(loop) {
            // -1 ends the loop; an index outside 0 to 3 throws UnknownFieldException.
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                0 -> {
                    planName = input.decodeStringElement(descriptor, 0)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    durationDays = input.decodeIntElement(descriptor, 1)
                    bitMask0 = bitMask0 or 0x2
                }
                2 -> {
                    activatedAt = input.decodeStringElement(descriptor, 2)
                    bitMask0 = bitMask0 or 0x4
                }
                3 -> {
                    expiresAt = input.decodeStringElement(descriptor, 3)
                    bitMask0 = bitMask0 or 0x8
                }
                -1 -> loop = false
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // 0xF covers bits 0 to 3, one per element. Input without expires_at ends with 0x7 and is
        // reported by throwMissingFieldException, and when the mask is full the !! assertions
        // below cannot fail.
        if (bitMask0 != 0xF) throwMissingFieldException(bitMask0, 0xF, descriptor)
        return PromoActiveStateDto(
            planName = planName!!,
            durationDays = durationDays,
            activatedAt = activatedAt!!,
            expiresAt = expiresAt!!,
        )
    }
}

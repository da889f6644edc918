/*
 * Explicit kotlinx serializer for a promo grant with six elements, all marked required, whose
 * descriptor order fixes each field's index. Decoding gathers whatever elements appear into locals
 * and then builds the grant, while encoding writes all six every time in index order without
 * checking defaults.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.UnknownFieldException

object PromoGrantSerializer : GeneratedSerializer<PromoGrant> {
    /**
     * Indices 0 to 5 map to planName, durationDays, campaignKey, effectiveStartsAt,
     * effectiveEndsAt and isActiveNow; false marks each as not optional, and deserialize and
     * serialize depend on this order.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.model.PromoGrant", this, 6).apply {
            this.addElement("planName", false)
            this.addElement("durationDays", false)
            this.addElement("campaignKey", false)
            this.addElement("effectiveStartsAt", false)
            this.addElement("effectiveEndsAt", false)
            this.addElement("isActiveNow", false)
        }

    /**
     * Order must follow the descriptor indices: strings at 0, 2, 3 and 4, an Int at 1 and a
     * Boolean at 5.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            String.serializer(),
            Int.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Boolean.serializer(),
        )
    }

    override fun deserialize(decoder: Decoder): PromoGrant {
        // String fields start null so a missing key can be told apart; durationDays and
        // isActiveNow start at 0 and false, and this code does not check whether those two were
        // present.
        var planName: String? = null
        var durationDays = 0
        var campaignKey: String? = null
        var effectiveStartsAt: String? = null
        var effectiveEndsAt: String? = null
        var isActiveNow = false
        decoder.beginStructure(descriptor).also { compositeDecoder ->
            while (true) {
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> { planName = compositeDecoder.decodeStringElement(descriptor, 0) }
                    1 -> { durationDays = compositeDecoder.decodeIntElement(descriptor, 1) }
                    2 -> { campaignKey = compositeDecoder.decodeStringElement(descriptor, 2) }
                    3 -> { effectiveStartsAt = compositeDecoder.decodeStringElement(descriptor, 3) }
                    4 -> { effectiveEndsAt = compositeDecoder.decodeStringElement(descriptor, 4) }
                    5 -> { isActiveNow = compositeDecoder.decodeBooleanElement(descriptor, 5) }
                    else -> throw UnknownFieldException(index)
                }
            }
            compositeDecoder.endStructure(descriptor)
        }
        return PromoGrant(
            planName = planName!!,
            durationDays = durationDays,
            campaignKey = campaignKey!!,
            effectiveStartsAt = effectiveStartsAt!!,
            effectiveEndsAt = effectiveEndsAt!!,
            isActiveNow = isActiveNow,
        )
    }

    /**
     * Every element is written regardless of value, so a zero duration or a false flag still
     * appears in the output.
     */
    override fun serialize(encoder: Encoder, value: PromoGrant) {
        encoder.beginStructure(descriptor).also { output ->
            output.encodeStringElement(descriptor, 0, value.planName)
            output.encodeIntElement(descriptor, 1, value.durationDays)
            output.encodeStringElement(descriptor, 2, value.campaignKey)
            output.encodeStringElement(descriptor, 3, value.effectiveStartsAt)
            output.encodeStringElement(descriptor, 4, value.effectiveEndsAt)
            output.encodeBooleanElement(descriptor, 5, value.isActiveNow)
            output.endStructure(descriptor)
        }
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return EMPTY_SERIALIZER_ARRAY
    }
}

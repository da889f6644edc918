/*
 * kotlinx.serialization serializer that maps DirectCheckoutSessionRequestDto to the two JSON keys
 * plan_id and checkout_variant. Decoding takes elements in whatever order the decoder reports
 * them, records which ones arrived in a bit mask, and hands that mask to the DTO constructor.
 * Encoding writes both strings every time, in element order.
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

@OptIn(InternalSerializationApi::class)
object DirectCheckoutSessionRequestDtoSerializer : GeneratedSerializer<DirectCheckoutSessionRequestDto> {
    /**
     * Both elements are registered as not optional (false), so the format gives neither a default
     * value.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.DirectCheckoutSessionRequestDto", this, 2).also {
        it.addElement("plan_id", false)
        it.addElement("checkout_variant", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(String.serializer(), String.serializer())

    override fun deserialize(decoder: Decoder): DirectCheckoutSessionRequestDto {
        val composite = decoder.beginStructure(descriptor)
        var planId: String? = null
        var reading = true
        // Bit 1 marks plan_id and bit 2 marks checkout_variant. A payload with both keys gives 3,
        // and one with only checkout_variant gives 2.
        var seen = 0
        var checkoutVariant: String? = null
        while (reading) {
            // -1 is the decoder's end-of-object signal, and any index above 1 raises
            // UnknownFieldException.
            when (val index = composite.decodeElementIndex(descriptor)) {
                -1 -> reading = false

                0 -> {
                    planId = composite.decodeStringElement(descriptor, 0)
                    seen = seen or 1
                }

                1 -> {
                    checkoutVariant = composite.decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }

                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // The mask goes in as the middle argument, between the two strings. A key that never
        // arrived is still null here.
        return DirectCheckoutSessionRequestDto(planId, seen, checkoutVariant)
    }

    override fun serialize(encoder: Encoder, value: DirectCheckoutSessionRequestDto) {
        val composite = encoder.beginStructure(descriptor)
        // There is no default check here: plan_id and then checkout_variant are always written.
        composite.encodeStringElement(descriptor, 0, value.planId)
        composite.encodeStringElement(descriptor, 1, value.checkoutVariant)
        composite.endStructure(descriptor)
    }
}

/*
 * Hand-written kotlinx serializer for PromoStatus with two optional, nullable elements:
 * activePromo at index 0 and pendingSummary at index 1. deserialize reads elements in whatever
 * order the decoder reports them until it signals the end. serialize writes each element only when
 * it is non-null or the format asks for defaults. Both methods depend on the element order set up
 * in the descriptor.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object PromoStatusSerializer : GeneratedSerializer<PromoStatus> {
    override val descriptor: SerialDescriptor

    init {
        // Elements are registered in index order, and the indexes used in deserialize and
        // serialize depend on it; both are optional, so a missing key leaves the field null.
        PluginGeneratedSerialDescriptor("com.elteto.core.model.PromoStatus", this, 2).apply {
            addElement("activePromo", isOptional = true)
            addElement("pendingSummary", isOptional = true)
        }.also { descriptor = it }
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val activePromoSerializer = PromoActiveState.serializer()
        val pendingSummarySerializer = PromoPendingSummary.serializer()
        return arrayOf(activePromoSerializer.nullable, pendingSummarySerializer.nullable)
    }

    override fun deserialize(decoder: Decoder): PromoStatus {
        val input = decoder.beginStructure(descriptor)
        val activePromoSerializer = PromoActiveState.serializer()
        val pendingSummarySerializer = PromoPendingSummary.serializer()
        var seen = 0
        var reading = true
        var activePromo: PromoActiveState? = null
        var pendingSummary: PromoPendingSummary? = null
        while (reading) {
            // -1 is the decoder's end-of-structure signal (CompositeDecoder.DECODE_DONE).
            val index = input.decodeElementIndex(descriptor)
            if (index == -1) {
                reading = false
                continue
            }
            if (index == 0) {
                activePromo = input.decodeNullableSerializableElement(descriptor, 0, activePromoSerializer, activePromo)
                seen = seen or 0x1
                continue
            }
            if (index != 1) {
                // Any index other than 0 or 1 is an element this descriptor does not declare.
                throw UnknownFieldException(index)
            }
            pendingSummary = input.decodeNullableSerializableElement(descriptor, 1, pendingSummarySerializer, pendingSummary)
            seen = seen or 0x2
        }
        input.endStructure(descriptor)
        return PromoStatus(activePromo, pendingSummary)
    }

    override fun serialize(encoder: Encoder, value: PromoStatus) {
        val output = encoder.beginStructure(descriptor)
        // Null is the default for both elements, so a null value is skipped unless the encoder is
        // configured to encode defaults.
        if ((output.shouldEncodeElementDefault(descriptor, 0)) || value.activePromo != null) {
            output.encodeNullableSerializableElement(descriptor, 0, PromoActiveState.serializer(), value.activePromo)
        }
        if ((output.shouldEncodeElementDefault(descriptor, 1)) || value.pendingSummary != null) {
            output.encodeNullableSerializableElement(descriptor, 1, PromoPendingSummary.serializer(), value.pendingSummary)
        }
        output.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return arrayOf()
    }
}

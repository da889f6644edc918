/*
 * Hand-written kotlinx serializer for Monetization that handles eight fields under fixed element
 * indices 0 to 7. The serializer skips any field equal to its default unless the format asks for
 * defaults. The deserializer starts from those same defaults and overwrites only the fields
 * present in the input. Because both directions share the descriptor's indices, changing a field
 * means editing the descriptor, both `when` or `if` chains and the constructor call together.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object MonetizationSerializer : KSerializer<Monetization> {
    /**
     * Element order fixes the indices used below. Every element is marked optional, so input that
     * lacks a key still decodes, taking the default held in deserialize.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.Monetization") {
        element<String?>("policyVersion", isOptional = true)
        element<String?>("product", isOptional = true)
        element<String>("regionTier", isOptional = true)
        element<String?>("storefront", isOptional = true)
        element<MonetizationPaywall?>("paywall", isOptional = true)
        element<MonetizationTriggers?>("triggers", isOptional = true)
        element<MonetizationLifecycle?>("lifecycle", isOptional = true)
        element<MonetizationAds>("ads", isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: Monetization) {
        val composite = encoder.beginStructure(descriptor)
        // Each field is written only when the format wants defaults or the value differs from its
        // default. For example, policyVersion null with defaults off means the key is omitted, and
        // decoding restores null.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.policyVersion != null) composite.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.policyVersion)
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.product != null) composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.product)
        // regionTier is non-nullable, so it uses encodeStringElement, and "T3" is treated as its
        // default, matching the initial value in deserialize.
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.regionTier != "T3") composite.encodeStringElement(descriptor, 2, value.regionTier)
        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.storefront != null) composite.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.storefront)
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.paywall != null) composite.encodeNullableSerializableElement(descriptor, 4, MonetizationPaywall.serializer(), value.paywall)
        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.triggers != null) composite.encodeNullableSerializableElement(descriptor, 5, MonetizationTriggers.serializer(), value.triggers)
        if (composite.shouldEncodeElementDefault(descriptor, 6) || value.lifecycle != null) composite.encodeNullableSerializableElement(descriptor, 6, MonetizationLifecycle.serializer(), value.lifecycle)
        // ads is compared with a freshly built MonetizationAds() through equals, so a value equal
        // to that instance is left out unless defaults are requested.
        if (composite.shouldEncodeElementDefault(descriptor, 7) || value.ads != MonetizationAds()) composite.encodeSerializableElement(descriptor, 7, MonetizationAds.serializer(), value.ads)
        // endStructure must follow the last element so the format can close the object.
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Monetization {
        val composite = decoder.beginStructure(descriptor)
        // Each local starts at the same default the serializer skips. An absent key therefore
        // round-trips to the value it had before encoding.
        var policyVersion: String? = null
        var product: String? = null
        var regionTier = "T3"
        var storefront: String? = null
        var paywall: MonetizationPaywall? = null
        var triggers: MonetizationTriggers? = null
        var lifecycle: MonetizationLifecycle? = null
        var ads = MonetizationAds()
        // decodeElementIndex yields indices in input order until DECODE_DONE. If a key repeats,
        // the later value wins, and nullable decodes receive the previous value.
        while (true) when (val index = composite.decodeElementIndex(descriptor)) {
            CompositeDecoder.DECODE_DONE -> break
            0 -> policyVersion = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), policyVersion)
            1 -> product = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), product)
            2 -> regionTier = composite.decodeStringElement(descriptor, 2)
            3 -> storefront = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), storefront)
            4 -> paywall = composite.decodeNullableSerializableElement(descriptor, 4, MonetizationPaywall.serializer(), paywall)
            5 -> triggers = composite.decodeNullableSerializableElement(descriptor, 5, MonetizationTriggers.serializer(), triggers)
            6 -> lifecycle = composite.decodeNullableSerializableElement(descriptor, 6, MonetizationLifecycle.serializer(), lifecycle)
            // The previous ads value is passed along as the prior value for this decode.
            7 -> ads = composite.decodeSerializableElement(descriptor, 7, MonetizationAds.serializer(), ads)
            else -> throw UnknownFieldException(index)
        }
        // endStructure runs only after DECODE_DONE, once all elements have been consumed.
        composite.endStructure(descriptor)
        // Arguments are positional, so they must stay in the constructor's parameter order.
        return Monetization(policyVersion, product, regionTier, storefront, paywall, triggers, lifecycle, ads)
    }
}

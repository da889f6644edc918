package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Serializable monetization settings. Most fields are optional and fall back to
 * their defaults when missing.
 */
@Serializable
data class Monetization(
    val policyVersion: String? = null,
    val product: String? = null,
    val regionTier: String = REGION_TIER_DEFAULT,
    val storefront: String? = null,
    val paywall: MonetizationPaywall? = null,
    val triggers: MonetizationTriggers? = null,
    val lifecycle: MonetizationLifecycle? = null,
    val ads: MonetizationAds = MonetizationAds(),
) {
    /** True when the paywall variant asks for the three-option layout. */
    val usesThreeOptionPaywall: Boolean
        get() = paywall?.variant == PAYWALL_VARIANT_THREE_OPTION

    companion object {
        /**
         * Applied when regionTier is absent from serialized input, so regionTier is never null.
         */
        const val REGION_TIER_DEFAULT: String = "T3"
        /**
         * Matched exactly and case-sensitively against the paywall variant; any other value, or a
         * missing paywall, makes usesThreeOptionPaywall false.
         */
        const val PAYWALL_VARIANT_THREE_OPTION: String = "three_option_v1"
    }
}

/*
 * Serializable monetization settings where every field but regionTier and ads may be null;
 * regionTier falls back to T3 and ads to a default MonetizationAds when absent.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class MonetizationConfig(
    val policyVersion: String? = null,
    val product: String? = null,
    val regionTier: String = "T3",
    val storefront: String? = null,
    val paywall: MonetizationPaywall? = null,
    val triggers: MonetizationTriggers? = null,
    val lifecycle: MonetizationLifecycle? = null,
    val ads: MonetizationAds = MonetizationAds(),
) {
    /**
     * True only when a paywall exists and its variant equals three_option_v1 exactly; a null
     * paywall gives false.
     */
    val isThreeOptionPaywall: Boolean
        get() = paywall?.variant == "three_option_v1"

    override fun toString(): String =
        "Monetization(policyVersion=" + policyVersion + ", product=" + product + ", regionTier=" + regionTier +
            ", storefront=" + storefront + ", paywall=" + paywall + ", triggers=" + triggers +
            ", lifecycle=" + lifecycle + ", ads=" + ads + ")"

    companion object
}

/*
 * Groups monetization settings: policy version, product, region tier, storefront, and nested
 * paywall, trigger, lifecycle and ads objects, all nullable with null defaults.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MonetizationDto(
    val policyVersion: String? = null,
    val product: String? = null,
    val regionTier: String? = null,
    val storefront: String? = null,
    val paywall: MonetizationPaywallDto? = null,
    val triggers: MonetizationTriggersDto? = null,
    val lifecycle: MonetizationLifecycleDto? = null,
    val ads: MonetizationAdsDto? = null,
)

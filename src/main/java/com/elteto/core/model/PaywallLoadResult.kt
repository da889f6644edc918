/*
 * Bundles storefront configuration state, an optional offering, and an entitlement snapshot built
 * with its defaults.
 */
package com.elteto.core.model

data class PaywallLoadResult(
    val configurationState: StorefrontConfigurationState,
    val offering: PaywallOffering? = null,
    val entitlement: StoreEntitlementSnapshot = StoreEntitlementSnapshot(),
)

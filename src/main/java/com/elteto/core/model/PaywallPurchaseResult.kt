/*
 * Pairs a purchase outcome with its entitlement and optional package and product ids.
 */
package com.elteto.core.model

data class PaywallPurchaseResult(
    val outcome: PaywallPurchaseOutcome,
    val entitlement: StoreEntitlementSnapshot = StoreEntitlementSnapshot(),
    val packageId: String? = null,
    val productId: String? = null,
)

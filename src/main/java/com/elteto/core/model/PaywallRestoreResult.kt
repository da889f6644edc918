/*
 * Reports whether a restore succeeded, with the entitlement snapshot it produced.
 */
package com.elteto.core.model

data class PaywallRestoreResult(
    val restored: Boolean,
    val entitlement: StoreEntitlementSnapshot = StoreEntitlementSnapshot(),
)

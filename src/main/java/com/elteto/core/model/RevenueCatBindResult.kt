/*
 * Every field has a default, so an empty instance reads as not synced and not entitled.
 */
package com.elteto.core.model

data class RevenueCatBindResult(
    val synced: Boolean = false,
    val activeEntitlement: Boolean = false,
    val planName: String? = null,
    val planExpiresAt: String? = null,
    val productIdentifier: String? = null,
)

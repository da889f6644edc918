/*
 * Internal record of backend and RevenueCat user ids, local entitlement, plan name and expiry
 * text.
 */
package com.elteto.core.data

internal data class SubscriptionIdentitySnapshot(
    val backendUserId: String?,
    val revenueCatAppUserId: String?,
    val localProEntitled: Boolean,
    val backendPlanName: String?,
    val premiumExpiresAt: String?
)

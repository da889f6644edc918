package com.elteto.core.data

/**
 * Private to this file, so only code in this file can build it.
 */
private data class SubscriptionIdentitySnapshot(
    val backendUserId: String?,
    val revenueCatAppUserId: String?,
    val localProEntitled: Boolean,
    val backendPlanName: String?,
    val premiumExpiresAt: String?
)

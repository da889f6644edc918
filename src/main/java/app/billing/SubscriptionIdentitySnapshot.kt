package app.billing

/**
 * Value holder pairing the backend and RevenueCat user ids with local entitlement, backend plan
 * name, expiry and lifetime flag.
 */
internal data class SubscriptionIdentitySnapshot(
    val backendUserId: String?,
    val revenueCatAppUserId: String?,
    val localProEntitled: Boolean,
    val backendPlanName: String?,
    val premiumExpiresAt: String?,
    val isLifetime: Boolean
)

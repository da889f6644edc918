package app.model

/**
 * Store entitlement facts for one app user.
 */
data class StoreEntitlementSnapshot(
    val appUserId: String?,
    val entitlementId: String?,
    val isEntitled: Boolean,
    val activeProductIds: Set<String>,
)

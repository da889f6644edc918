/*
 * Bundles the outcome of a premium access check: whether access exists, its source, flags for the
 * traffic state, and whether premium servers stay locked.
 */
package app.model

data class PremiumAccessSnapshot(
    val hasPremiumAccess: Boolean,
    val premiumAccessSource: PremiumAccessSource,
    val isTrafficUnlimited: Boolean,
    val isTrafficExhausted: Boolean,
    val shouldTreatTrafficAsExhausted: Boolean,
    val shouldLockPremiumServers: Boolean,
)

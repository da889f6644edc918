/*
 * Holds a serializable snapshot of cached traffic-quota figures, local byte counters, pending
 * disconnect reports and prompt flags, and derives the usage figures the app acts on. Derived
 * usage takes the largest of the cached server counter and the local shadow counters, so local
 * usage never reads lower than the cached figure. Remaining bytes come from the cached figure only
 * while the local counts agree with it; otherwise they are recomputed from the limit.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TrafficSyncState(
    val cachedTrafficUsed: Long = 0L,
    val cachedTrafficLimit: Long? = null,
    val cachedTrafficRemaining: Long? = null,
    val cachedQuotaCycleId: String? = null,
    val cachedTrafficStateVersion: Long? = null,
    val cachedTrafficUpdatedAtEpochMillis: Long? = null,
    val cachedTrafficIsExhausted: Boolean = false,
    val cachedTrafficIsUnlimited: Boolean = false,
    val authoritativeNetworkAccess: NetworkAccess = NetworkAccess(),
    val authoritativePrincipalFingerprint: String? = null,
    val authoritativeAuthGeneration: Long? = null,
    val extensionSessionBytes: Long = 0L,
    val extensionTrafficMilestone: TrafficShadowMilestone = TrafficShadowMilestone.NONE,
    val pendingRewardRecovery: Boolean = false,
    val trafficExhaustionDisconnect: Boolean = false,
    val trafficExhaustedBannerDismissed: Boolean = false,
    val pendingTrafficExhaustionUpgradePrompt: Boolean = false,
    val trafficExhaustionUpgradePromptConsumed: Boolean = false,
    val lastSharedNodesUpgradePromptedStateVersion: Long? = null,
    val shadowTrafficUsed: Long = 0L,
    val pendingDisconnectReports: List<PendingTrafficDisconnectReport> = emptyList(),
    val reportedDisconnectConnectionIds: List<String> = emptyList(),
    val cachedRewardedAd: RewardedAdInfo? = null,
) {
    /**
     * Local total tunnel bytes: the authoritative [cachedTrafficUsed] plus the bytes forwarded since
     * the last sync ([extensionSessionBytes]), added with saturation. For an unlimited quota this is
     * just the authoritative counter.
     */
    val tunnelShadowTrafficUsed: Long
        get() = if (cachedTrafficIsUnlimited) cachedTrafficUsed else cachedTrafficUsed.saturatedAdd(extensionSessionBytes)

    /**
     * Largest of the three counters; e.g. cached 100, shadow 120, tunnel 110 gives 120.
     */
    val effectiveTrafficUsed: Long
        get() = maxOf(cachedTrafficUsed, shadowTrafficUsed, tunnelShadowTrafficUsed)

    /**
     * Falls back to DEFAULT_FREE_TRAFFIC_LIMIT_BYTES when no limit is cached.
     */
    val effectiveTrafficLimit: Long
        get() = cachedTrafficLimit ?: DEFAULT_FREE_TRAFFIC_LIMIT_BYTES

    val effectiveTrafficRemaining: Long?
        get() {
            // An unlimited quota has no remaining figure.
            if (cachedTrafficIsUnlimited) return null
            // The cached remaining value holds only if no pending report counts toward free quota
            // and no local counter exceeds the cached used value.
            if (cachedTrafficRemaining != null && !hasPendingQuotaReports && effectiveTrafficUsed <= cachedTrafficUsed) {
                return cachedTrafficRemaining
            }

            val limit = effectiveTrafficLimit
            // Recomputed remaining is floored at zero; e.g. limit 1000, used 1200 gives 0. A limit
            // of zero or less yields null.
            return if (limit > 0L) {
                (limit - effectiveTrafficUsed).coerceAtLeast(0L)
            } else {
                null
            }
        }

    val hasPendingDisconnectReports: Boolean
        get() = pendingDisconnectReports.isNotEmpty()

    /**
     * Only reports flagged countsTowardFreeQuota stop the cached remaining value from being used.
     */
    val hasPendingQuotaReports: Boolean
        get() = pendingDisconnectReports.any { it.countsTowardFreeQuota }

    /**
     * An unlimited quota is never reported exhausted, even when the cached exhausted flag is set.
     */
    val isTrafficExhausted: Boolean
        get() = !cachedTrafficIsUnlimited && cachedTrafficIsExhausted

}

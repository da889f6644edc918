/*
 * A serializable snapshot of the cached traffic quota, authoritative access state, extension
 * session bytes and disconnect reporting, with a default for every field. The derived properties
 * combine these fields. Effective usage is the largest of the cached, shadow and ceiling-adjusted
 * counts. Remaining bytes uses the server's cached value only while local usage has not passed it
 * and no quota-counting report is pending.
 */
package app.model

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
    val extensionTrafficMilestone: TrafficMilestone = TrafficMilestone.NONE,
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
     * Falls back to 100,000,000 bytes when no limit was cached.
     */
    val cachedTrafficLimitOrDefault: Long
        get() = cachedTrafficLimit ?: 100_000_000L

    val effectiveTrafficUsed: Long
        get() {
            // Shadow usage can only raise the figure; for example, cached 40 and shadow 55 gives
            // 55.
            val shadowAdjusted = maxOf(cachedTrafficUsed, shadowTrafficUsed)
            // Extension session bytes only raise the ceiling for limited plans.
            return if (cachedTrafficIsUnlimited) {
                shadowAdjusted
            } else {
                maxOf(
                    shadowAdjusted,
                    RouteHelper.trafficCeiling(cachedTrafficUsed, extensionSessionBytes),
                )
            }
        }

    val remainingTrafficBytes: Long?
        get() = if (cachedTrafficIsUnlimited) {
            null
        } else {
            val authoritativeRemaining = cachedTrafficRemaining
            // The cached remaining value is used only when no counting disconnect report is
            // pending and effective usage has not grown past the cached count.
            if (authoritativeRemaining != null && !hasPendingDisconnectReports && effectiveTrafficUsed <= cachedTrafficUsed) {
                authoritativeRemaining
            } else {
                val limit = cachedTrafficLimitOrDefault
                // Otherwise remaining bytes are the limit minus effective usage, clamped at zero,
                // so a limit of 100 with usage 120 gives 0; a limit of zero or less gives null.
                if (limit > 0L) {
                    (cachedTrafficLimitOrDefault - effectiveTrafficUsed).coerceAtLeast(0L)
                } else {
                    null
                }
            }
        }

    val hasPendingDisconnectReports: Boolean
        get() = pendingDisconnectReports.any { it.countsTowardFreeQuota }

    /**
     * Unlimited plans are never reported as exhausted, whatever the cached flag holds.
     */
    val isTrafficExhausted: Boolean
        get() = if (cachedTrafficIsUnlimited) {
            false
        } else {
            cachedTrafficIsExhausted
        }
}

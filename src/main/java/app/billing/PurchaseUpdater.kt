/*
 * Maps payment status text to PaymentStatus, downloads a URL into a file, and computes the next
 * cached traffic state. computeNextState gives a server snapshot priority by handing it to
 * applyOverrides. Without one, it merges the local used and limit overrides into the current
 * state. Both traffic paths return copies of TrafficSyncState and keep shadowTrafficUsed from
 * falling while disconnect reports are pending.
 */
package app.billing

import app.model.FunnelEvent
import app.model.TrafficMilestone
import app.model.TrafficStateSnapshot
import app.model.TrafficSyncState
import java.net.HttpURLConnection
import kotlin.math.max

object PurchaseUpdater : FunnelSubscriber {
    override fun onEvent(event: FunnelEvent) {}

    /**
     * Connection and HTTP errors surface as exceptions from inputStream, and dest is opened only
     * after that stream is obtained, so a failed request leaves the file untouched.
     */
    fun downloadToFile(dest: java.io.File, url: String) {
        val conn = (java.net.URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 10_000
            readTimeout = 20_000
            instanceFollowRedirects = true
        }
        try {
            conn.inputStream.use { input ->
                java.io.FileOutputStream(dest).use { output ->
                    input.copyTo(output, DEFAULT_BUFFER_SIZE)
                }
            }
        } finally {
            // Runs whether the copy succeeded or threw.
            conn.errorStream?.close()
            conn.disconnect()
        }
    }

    fun parseStatus(status: String?): PaymentStatus {
        // Text is trimmed and lowercased first, so " Paid " maps to PAID. overpaid also counts as
        // PAID and detected as CONFIRMING, while null or unrecognised text gives UNKNOWN.
        return when (status?.trim()?.lowercase()) {
            "pending" -> PaymentStatus.PENDING
            "detected" -> PaymentStatus.CONFIRMING
            "paid" -> PaymentStatus.PAID
            "underpaid" -> PaymentStatus.UNDERPAID
            "overpaid" -> PaymentStatus.PAID
            "expired" -> PaymentStatus.EXPIRED
            "refunded" -> PaymentStatus.REFUNDED
            else -> PaymentStatus.UNKNOWN
        }
    }

    fun computeNextState(
        state: TrafficSyncState,
        snapshot: TrafficStateSnapshot?,
        usedBytesOverride: Long?,
        limitBytesOverride: Long?
    ): TrafficSyncState {
        // When a snapshot is present, the used and limit overrides are ignored.
        if (snapshot != null) {
            return applyOverrides(state, snapshot)
        }

        // Used bytes only grow here: a cached value of 300 with an override of 250 stays at 300.
        val nextUsed = usedBytesOverride?.let { max(state.cachedTrafficUsed, it) } ?: state.cachedTrafficUsed
        // A zero or negative limit override keeps the cached limit.
        val nextLimit = limitBytesOverride?.takeIf { it > 0L } ?: state.cachedTrafficLimit
        val nextRemaining = if (state.cachedTrafficIsUnlimited) {
            null
        } else {
            // With a limit of 1000 and 300 used this gives 700, clamped at 0. When there is no
            // limit at all, the cached remaining value is kept.
            nextLimit?.let { max(it - nextUsed, 0L) } ?: state.cachedTrafficRemaining
        }

        return state.copy(
            cachedTrafficUsed = nextUsed,
            cachedTrafficLimit = nextLimit,
            cachedTrafficRemaining = nextRemaining,
            shadowTrafficUsed = if (state.hasPendingDisconnectReports()) {
                // While disconnect reports are pending, the shadow counter never drops below its
                // earlier value.
                maxOf(state.shadowTrafficUsed, nextUsed)
            } else {
                nextUsed
            },
        )
    }

    fun applyOverrides(state: TrafficSyncState, snapshot: TrafficStateSnapshot): TrafficSyncState {
        // stale guard
        if (snapshot.stateVersion != null && state.cachedTrafficStateVersion != null) {
            // An older snapshot is dropped only when both versions exist, and a snapshot with an
            // equal version is applied again.
            if (snapshot.stateVersion < state.cachedTrafficStateVersion) return state
        }

        // Non-positive limits, and negative remaining values below, are stored as null.
        val nextLimit = snapshot.trafficLimit?.takeIf { it > 0L }
        // When true, the exhaustion flags, milestone and extension bytes below are reset.
        // Otherwise they keep their cached values.
        val unlimitedOrNonExhausted = snapshot.isUnlimited || !snapshot.isExhausted
        val nextRemaining = snapshot.trafficRemaining?.takeIf { it >= 0L }
        // Missing version, timestamp and rewarded ad fall back to cached values. Used bytes do
        // not: they are taken from the snapshot even when lower.
        val nextStateVersion = snapshot.stateVersion ?: state.cachedTrafficStateVersion
        val nextUpdatedAt = snapshot.updatedAtEpochMillis ?: state.cachedTrafficUpdatedAtEpochMillis
        val nextRewardedAd = snapshot.rewardedAd ?: state.cachedRewardedAd

        return state.copy(
            cachedTrafficUsed = snapshot.trafficUsed,
            cachedTrafficLimit = nextLimit,
            cachedTrafficRemaining = nextRemaining,
            cachedQuotaCycleId = snapshot.quotaCycleId,
            cachedTrafficStateVersion = nextStateVersion,
            cachedTrafficUpdatedAtEpochMillis = nextUpdatedAt,
            cachedTrafficIsExhausted = snapshot.isExhausted,
            cachedTrafficIsUnlimited = snapshot.isUnlimited,
            extensionSessionBytes = if (unlimitedOrNonExhausted) 0L else state.extensionSessionBytes,
            extensionTrafficMilestone = if (unlimitedOrNonExhausted) TrafficMilestone.NONE else state.extensionTrafficMilestone,
            pendingRewardRecovery = if (unlimitedOrNonExhausted) false else state.pendingRewardRecovery,
            trafficExhaustionDisconnect = if (unlimitedOrNonExhausted) false else state.trafficExhaustionDisconnect,
            trafficExhaustedBannerDismissed = if (unlimitedOrNonExhausted) false else state.trafficExhaustedBannerDismissed,
            pendingTrafficExhaustionUpgradePrompt = if (unlimitedOrNonExhausted) false else state.pendingTrafficExhaustionUpgradePrompt,
            trafficExhaustionUpgradePromptConsumed = if (unlimitedOrNonExhausted) false else state.trafficExhaustionUpgradePromptConsumed,
            shadowTrafficUsed = if (state.hasPendingDisconnectReports()) {
                maxOf(state.shadowTrafficUsed, snapshot.trafficUsed)
            } else {
                snapshot.trafficUsed
            },
            cachedRewardedAd = nextRewardedAd,
        )
    }
}

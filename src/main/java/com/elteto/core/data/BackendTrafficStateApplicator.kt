/*
 * Merges backend traffic data into the client's TrafficSyncState and projects that state back onto
 * a ProfileInfo. applyAuthoritativeAccess checks the authority generation and the principal, then
 * hands off to applyAuthoritativeSnapshot. apply picks the full-snapshot path when a snapshot is
 * given and the fallback used/limit path otherwise. Each path returns a copy of the state. Version
 * checks through isOlderThan keep a lower-versioned snapshot from overwriting newer cached data.
 */
package com.elteto.core.data

import com.elteto.core.model.AuthoritativeAccessSnapshot
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.TrafficShadowMilestone
import com.elteto.core.model.TrafficStateSnapshot
import com.elteto.core.model.TrafficSyncState
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.isSameAuthorityGeneration

/**
 * Переводит canonical backend traffic snapshot во внутреннее состояние клиента.
 */
class BackendTrafficStateApplicator {

    /**
     * Apply an authoritative access replay.
     *
     * Replays from another authority generation or without a traffic state are ignored.
     * If the principal differs, the replay starts from a new-user baseline; a replay
     * older than that baseline leaves [current] unchanged.
     */
    fun applyAuthoritativeAccess(
        current: TrafficSyncState,
        snapshot: AuthoritativeAccessSnapshot,
        requestSession: RequestSessionSnapshot,
        currentSession: RequestSessionSnapshot,
    ): TrafficSyncState {
        // A response from a different authority generation is dropped before anything else is
        // read, so a late reply cannot touch the current session's state.
        if (!requestSession.isSameAuthorityGeneration(currentSession)) return current
        val trafficState = snapshot.trafficState ?: return current
        val fingerprint = principalFingerprint(requestSession)
        val base = if (
            current.authoritativePrincipalFingerprint != null &&
            current.authoritativePrincipalFingerprint != fingerprint
        ) {
            // A different principal gets a default state as its baseline, so the previous user's
            // cached counters and exhaustion flags are not carried into the new user's state.
            TrafficSyncState()
        } else {
            current
        }
        if (isOlderThan(trafficState, base)) return current
        // The principal fingerprint and auth generation are stamped after the merge, so the next
        // replay compares its principal against this one.
        return applyAuthoritativeSnapshot(base, trafficState).copy(
            authoritativeNetworkAccess = snapshot.networkAccess,
            authoritativePrincipalFingerprint = fingerprint,
            authoritativeAuthGeneration = requestSession.authGeneration,
        )
    }

    /**
     * When a snapshot is present, the fallback counters are ignored entirely, even if they are
     * non-null.
     */
    fun apply(
        current: TrafficSyncState,
        trafficState: TrafficStateSnapshot? = null,
        fallbackTrafficUsed: Long? = null,
        fallbackTrafficLimit: Long? = null,
    ): TrafficSyncState {
        return if (trafficState != null) {
            applyAuthoritativeSnapshot(current, trafficState)
        } else {
            applyFallbackSnapshot(current, fallbackTrafficUsed, fallbackTrafficLimit)
        }
    }

    /**
     * The profile comes back unchanged when the state holds no traffic data at all; otherwise its
     * used and limit take the effective values rather than the raw cached ones.
     */
    fun reconcileProfile(
        profile: ProfileInfo,
        state: TrafficSyncState,
    ): ProfileInfo {
        val snapshot = state.toTrafficStateSnapshot() ?: return profile
        return profile.copy(
            trafficUsed = state.effectiveTrafficUsed,
            trafficLimit = state.effectiveTrafficLimit,
            trafficState = snapshot,
        )
    }

    /**
     * The version check is repeated here because apply() reaches this method without going through
     * applyAuthoritativeAccess.
     */
    private fun applyAuthoritativeSnapshot(
        current: TrafficSyncState,
        trafficState: TrafficStateSnapshot,
    ): TrafficSyncState {
        if (isOlderThan(trafficState, current)) return current
        // A zero or negative limit becomes null, so a limit of 0 is stored as no known limit
        // rather than as a cap of zero.
        val normalizedLimit = trafficState.trafficLimit?.takeIf { it > 0L }
        val normalizedUsed = trafficState.trafficUsed
        // An unlimited snapshot never counts as exhausted for the reset logic below, even if its
        // isExhausted flag is set.
        val normalizedExhausted = !trafficState.isUnlimited && trafficState.isExhausted
        val normalizedRemaining = trafficState.trafficRemaining?.takeIf { it >= 0L }
        val normalizedCycleId = trafficState.quotaCycleId
        // A missing version or timestamp keeps the cached one, so a partial snapshot does not
        // erase the ordering data that isOlderThan relies on.
        val normalizedStateVersion = trafficState.stateVersion ?: current.cachedTrafficStateVersion
        val updatedAtEpochMillis = trafficState.updatedAtEpochMillis ?: current.cachedTrafficUpdatedAtEpochMillis
        // The cached exhaustion flag stores the raw value, unlike normalizedExhausted, which also
        // considers unlimited.
        val isExhaustedNow = trafficState.isExhausted
        val isUnlimitedNow = trafficState.isUnlimited
        val normalizedRewardedAd = trafficState.rewardedAd ?: current.cachedRewardedAd
        // While exhausted, the extension, reward-recovery, disconnect, banner and upgrade-prompt
        // fields are kept. Otherwise they are reset, so the exhaustion flow starts fresh the next
        // time quota runs out.
        return current.copy(
            cachedTrafficUsed = normalizedUsed,
            cachedTrafficLimit = normalizedLimit,
            cachedTrafficRemaining = normalizedRemaining,
            cachedQuotaCycleId = normalizedCycleId,
            cachedTrafficStateVersion = normalizedStateVersion,
            cachedTrafficUpdatedAtEpochMillis = updatedAtEpochMillis,
            cachedTrafficIsExhausted = isExhaustedNow,
            cachedTrafficIsUnlimited = isUnlimitedNow,
            extensionSessionBytes = if (normalizedExhausted) current.extensionSessionBytes else 0L,
            extensionTrafficMilestone = if (normalizedExhausted) current.extensionTrafficMilestone else TrafficShadowMilestone.NONE,
            pendingRewardRecovery = if (normalizedExhausted) current.pendingRewardRecovery else false,
            trafficExhaustionDisconnect = if (normalizedExhausted) current.trafficExhaustionDisconnect else false,
            trafficExhaustedBannerDismissed = if (normalizedExhausted) current.trafficExhaustedBannerDismissed else false,
            pendingTrafficExhaustionUpgradePrompt =
                if (normalizedExhausted) current.pendingTrafficExhaustionUpgradePrompt else false,
            trafficExhaustionUpgradePromptConsumed =
                if (normalizedExhausted) current.trafficExhaustionUpgradePromptConsumed else false,
            shadowTrafficUsed = if (!current.hasPendingQuotaReports) {
                // With no quota reports pending, the shadow counter follows the server exactly,
                // even when the server's value is lower.
                normalizedUsed
            } else {
                // With reports pending, the shadow counter never moves backward. For example, a
                // shadow of 500 and a server value of 300 stays at 500.
                maxOf(current.shadowTrafficUsed, normalizedUsed)
            },
            cachedRewardedAd = normalizedRewardedAd,
        )
    }

    private fun applyFallbackSnapshot(
        current: TrafficSyncState,
        fallbackTrafficUsed: Long?,
        fallbackTrafficLimit: Long?,
    ): TrafficSyncState {
        // Used traffic only grows on this path. A cached value of 800 and a fallback of 600 keep
        // 800, and a null fallback keeps the cached value.
        val normalizedUsed = fallbackTrafficUsed?.let { maxOf(current.cachedTrafficUsed, it) } ?: current.cachedTrafficUsed
        // A null or non-positive fallback limit keeps the cached limit instead of clearing it.
        val normalizedLimit = fallbackTrafficLimit?.let { it.takeIf { value -> value > 0L } ?: current.cachedTrafficLimit }
            ?: current.cachedTrafficLimit
        // An unlimited state has no remaining figure, whatever the limit.
        val normalizedRemaining = if (current.cachedTrafficIsUnlimited) {
            null
        } else {
            // The remaining amount is derived and clamped at zero. A limit of 1000 with 800 used
            // gives 200, and 1200 used gives 0. With no limit, the cached remaining value is kept.
            normalizedLimit?.let { (it - normalizedUsed).coerceAtLeast(0L) } ?: current.cachedTrafficRemaining
        }
        // The version, timestamp and exhaustion/unlimited flags are left untouched, because the
        // fallback path has no data for them.
        return current.copy(
            cachedTrafficUsed = normalizedUsed,
            cachedTrafficLimit = normalizedLimit,
            cachedTrafficRemaining = normalizedRemaining,
            shadowTrafficUsed = if (!current.hasPendingQuotaReports) {
                normalizedUsed
            } else {
                maxOf(current.shadowTrafficUsed, normalizedUsed)
            },
        )
    }
}

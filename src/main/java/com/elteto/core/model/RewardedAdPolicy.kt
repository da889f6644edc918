package com.elteto.core.model

/**
 * Hides every entry unless the build gate and ad flag are on, the user has no premium, and both ad
 * info and traffic state are present. Unlimited plans also hide everything.
 */
fun resolveRewardedEntryVisibility(
    info: RewardedAdInfo?,
    trafficState: TrafficStateSnapshot?,
    hasPremium: Boolean,
    rewardedAdsEnabled: Boolean,
    buildGate: Boolean,
): RewardedEntryVisibility {
    if (!buildGate || !rewardedAdsEnabled || hasPremium || info == null || trafficState == null) {
        return RewardedEntryVisibility.HIDDEN
    }
    if (trafficState.isUnlimited) {
        return RewardedEntryVisibility.HIDDEN
    }
    // Backend entry points are trimmed and lowercased so " Home_Low_Traffic " still matches.
    // Duplicates collapse.
    val entryPoints = info.entryPoints.map { it.trim().lowercase() }.toSet()
    // A zero or negative limit counts as absent, which avoids dividing by zero and leaves
    // lowTraffic false.
    val limit = trafficState.trafficLimit?.takeIf { it > 0 }
    val remaining = trafficState.trafficRemaining
    // Example: limit 1000, remaining 150, threshold 0.2 gives 0.15 < 0.2, so traffic is low.
    val lowTraffic = limit != null && remaining != null &&
        remaining.toDouble() / limit.toDouble() < info.lowTrafficThresholdRatio
    // The two flags never both hold, since one requires isExhausted and the other its negation.
    return RewardedEntryVisibility(
        homeLowTraffic = RewardedEntryPoints.HOME_LOW_TRAFFIC in entryPoints &&
            lowTraffic &&
            !trafficState.isExhausted,
        exhaustedPaywall = RewardedEntryPoints.EXHAUSTED_PAYWALL in entryPoints &&
            trafficState.isExhausted,
    )
}

/**
 * Convenience variant operating directly on the cached state held by
 * [TrafficSyncState]: the cached rewarded-ad info (or [fallbackInfo])
 * and the cached traffic fields are projected into a snapshot.
 */
fun resolveRewardedEntryVisibility(
    syncState: TrafficSyncState,
    fallbackInfo: RewardedAdInfo?,
    hasPremium: Boolean,
    rewardedAdsEnabled: Boolean,
    buildGate: Boolean,
): RewardedEntryVisibility {
    // Cached backend info takes precedence over the fallback.
    val info = syncState.cachedRewardedAd ?: fallbackInfo
    val snapshot = TrafficStateSnapshot(
        trafficUsed = syncState.cachedTrafficUsed,
        trafficLimit = syncState.cachedTrafficLimit?.takeIf { it > 0 },
        trafficRemaining = syncState.cachedTrafficRemaining,
        isExhausted = syncState.cachedTrafficIsExhausted,
        isUnlimited = syncState.cachedTrafficIsUnlimited,
    )
    return resolveRewardedEntryVisibility(
        info = info,
        trafficState = snapshot,
        hasPremium = hasPremium,
        rewardedAdsEnabled = rewardedAdsEnabled,
        buildGate = buildGate,
    )
}

/**
 * Convert a backend session deadline (absolute epoch milliseconds)
 * into a monotonic deadline. The remaining time is clamped to
 * between zero and ten minutes.
 *
 * Returns null when no session deadline is given.
 */
fun rewardSessionDeadline(
    sessionExpiresAtMillis: Long?,
    wallNowMillis: Long,
    monotonicNowMillis: Long,
): Long? {
    if (sessionExpiresAtMillis == null) return null
    val graceWindowMillis = 10 * 60 * 1000L
    // A deadline already past yields 0. One twenty minutes ahead is capped at ten. Example:
    // wall+90_000 maps to monotonic+90_000.
    val drift = (sessionExpiresAtMillis - wallNowMillis).coerceIn(
        0L,
        graceWindowMillis,
    )
    return monotonicNowMillis + drift
}

/**
 * Outside debug builds a non-blank backend ad unit id wins; otherwise
 * the built-in one is used.
 */
fun resolveRewardedAdUnitId(isDebug: Boolean, backendAdUnitId: String?, builtInAdUnitId: String): String {
    if (!isDebug) {
        // A blank or whitespace-only backend id falls back to the built-in one. A used id is
        // returned trimmed.
        backendAdUnitId?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
    }
    return builtInAdUnitId
}

/**
 * Returns true when the principal transitions from an active value to null.
 */
fun shouldLogOutStoreIdentity(
    previousPrincipal: String?,
    currentPrincipal: String?,
): Boolean = previousPrincipal != null && currentPrincipal == null

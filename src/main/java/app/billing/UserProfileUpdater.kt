/*
 * Refreshes a profile's traffic fields from an updated traffic sync state, returning the profile
 * unchanged when the state holds nothing.
 */
package app.billing

import app.model.ProfileInfo
import app.model.TrafficStateSnapshot
import app.session2.ScreenActions

suspend fun PurchaseUpdater.userProfileUpdater(profile: ProfileInfo): ProfileInfo {
    val syncState = updateTrafficState(
        ScreenActions(this, profile.trafficState, profile.trafficUsed, profile.trafficLimit, 5),
    )
    // An untouched sync state carries nothing to merge into the profile.
    val mergedTraffic = if (
        syncState.windowStart == null &&
        syncState.windowEnd == null &&
        syncState.pendingSync == null &&
        !syncState.limitReached &&
        !syncState.throttled &&
        syncState.cachedTrafficUsed == 0L &&
        syncState.cachedTrafficLimit == null
    ) {
        null
    } else {
        // The snapshot fields come from the sync state's cached values and derived helpers, not
        // from the incoming profile.
        TrafficStateSnapshot(
            syncState.cachedTrafficUsed,
            syncState.cachedTrafficLimit,
            syncState.getRemainingTraffic(),
            syncState.isEffectivelyLimited(),
            syncState.throttled,
            syncState.statusLabel,
            syncState.windowStart,
            syncState.windowEnd,
            syncState.planTier,
        )
    }
    // The used and limit fields are replaced with the state's effective and defaulted values only
    // when a snapshot was built; otherwise the original profile object is returned.
    return mergedTraffic?.let {
        profile.copy(
            trafficUsed = syncState.getEffectiveTrafficUsed(),
            trafficLimit = syncState.getCachedTrafficLimitOrDefault(),
            trafficState = it,
        )
    } ?: profile
}

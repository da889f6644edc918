/*
 * Decides whether to show the shared-only upgrade prompt from network access and cached traffic
 * state. When it shows, it returns that state version so it can be recorded, and the prompt then
 * shows only for a later version.
 */
package com.elteto.feature.servers

import com.elteto.core.model.NetworkAccess
import com.elteto.core.model.TrafficSyncState

internal fun deriveSharedOnlyUpgradePromptDecision(
    networkAccess: NetworkAccess,
    trafficState: TrafficSyncState,
    freeQuotaHidden: Boolean = false
): SharedOnlyUpgradePromptDecision {
    // Hidden free quota and the fair_use reason both suppress the prompt early, without a version
    // to mark.
    if (freeQuotaHidden) {
        return SharedOnlyUpgradePromptDecision(shouldShowPrompt = false)
    }
    if (networkAccess.reason == "fair_use") {
        return SharedOnlyUpgradePromptDecision(shouldShowPrompt = false)
    }
    val stateVersion = trafficState.cachedTrafficStateVersion
    val lastPromptedVersion = trafficState.lastSharedNodesUpgradePromptedStateVersion

    // Every condition must hold, and a null state version never shows. Example: version 5 after
    // last prompted 4 shows, 5 after 5 does not, and any version shows if none was prompted.
    val shouldShow =
        networkAccess.allowed &&
            networkAccess.mode == "shared_only" &&
            networkAccess.sharedNodesAllowed &&
            networkAccess.upgradePromptRequired &&
            trafficState.cachedTrafficIsExhausted &&
            stateVersion != null &&
            (lastPromptedVersion == null || stateVersion > lastPromptedVersion)

    return SharedOnlyUpgradePromptDecision(
        shouldShowPrompt = shouldShow,
        stateVersionToMark = stateVersion.takeIf { shouldShow }
    )
}

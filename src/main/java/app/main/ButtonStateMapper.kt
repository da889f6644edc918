/*
 * Maps a TrafficSyncState snapshot to three booleans in one pure function. The disconnect action
 * is worked out first and then feeds the upgrade-prompt banner. The warning banner depends only on
 * exhaustion and its own dismissal.
 */
package app.main

import app.session2.TrafficExhaustionPresentation
import app.model.TrafficSyncState

/**
 * Derives which traffic-exhaustion banners and actions to show; nothing is shown while
 * [hasActiveSession] is set.
 */
fun toFlags(
    state: TrafficSyncState,
    hasActiveSession: Boolean
): TrafficExhaustionPresentation {
    if (hasActiveSession) {
        return TrafficExhaustionPresentation(
            showExhaustedWarningBanner = false,
            showUpgradePromptBanner = false,
            showDisconnectAction = false
        )
    }

    val promptDismissed = state.trafficExhaustionUpgradePromptConsumed
    val upgradePromptPending = state.pendingTrafficExhaustionUpgradePrompt
    // The action needs exhaustion plus the disconnect flag, and no reward recovery, pending
    // disconnect reports, pending prompt or consumed prompt. For example, an exhausted state with
    // a pending prompt shows the banner but not the action.
    val showDisconnectAction = state.trafficExhaustionDisconnect &&
        state.isTrafficExhausted &&
        !state.pendingRewardRecovery &&
        !state.hasPendingDisconnectReports &&
        !upgradePromptPending &&
        !promptDismissed
    // A consumed prompt hides the banner even while a prompt is still pending.
    val showUpgradePromptBanner = (upgradePromptPending || showDisconnectAction) &&
        !promptDismissed

    return TrafficExhaustionPresentation(
        showExhaustedWarningBanner = state.isTrafficExhausted &&
            !state.trafficExhaustedBannerDismissed,
        showUpgradePromptBanner = showUpgradePromptBanner,
        showDisconnectAction = showDisconnectAction
    )
}

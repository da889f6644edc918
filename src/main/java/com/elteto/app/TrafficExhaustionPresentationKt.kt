/*
 * Turns a TrafficSyncState into the banner and upgrade-prompt flags, and turns everything off when
 * the free quota is hidden. A prompt is queued once when its conditions are met. It then stays
 * visible through the pending flag until it is consumed.
 */
package com.elteto.app

import com.elteto.core.model.TrafficSyncState

fun deriveTrafficExhaustionPresentation(
    state: TrafficSyncState,
    freeQuotaHidden: Boolean = false
): TrafficExhaustionPresentation {
    if (freeQuotaHidden) {
        return TrafficExhaustionPresentation(
            showBanner = false,
            showUpgradePrompt = false,
            shouldMarkPendingUpgradePrompt = false
        )
    }
    val promptAlreadyQueued = state.pendingTrafficExhaustionUpgradePrompt
    // The prompt is queued only on an exhaustion disconnect with no reward recovery or quota
    // reports outstanding. For example, on the first exhausted disconnect this is true, so the
    // prompt shows and the caller should mark it pending. On the next call promptAlreadyQueued
    // makes this false, but the prompt still shows.
    val shouldQueuePrompt =
        state.trafficExhaustionDisconnect &&
            state.isTrafficExhausted &&
            !state.pendingRewardRecovery &&
            !state.hasPendingQuotaReports &&
            !promptAlreadyQueued &&
            !state.trafficExhaustionUpgradePromptConsumed
    val pendingPromptVisible = promptAlreadyQueued || shouldQueuePrompt
    return TrafficExhaustionPresentation(
        showBanner = state.isTrafficExhausted && !state.trafficExhaustedBannerDismissed,
        showUpgradePrompt = pendingPromptVisible && !state.trafficExhaustionUpgradePromptConsumed,
        shouldMarkPendingUpgradePrompt = shouldQueuePrompt
    )
}

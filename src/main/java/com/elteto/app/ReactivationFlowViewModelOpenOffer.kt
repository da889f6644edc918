package com.elteto.app

import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ReactivationFlowViewModel.openOfferFlow(
    entrySource: ReactivationEntrySource,
    expectedGeneration: Long,
    offerId: String
) {
    // Proactive entries are gated by the in-app growth flag; a failing check counts as enabled.
    if (entrySource in PROACTIVE_ENTRY_SOURCES &&
        !runCatching { inAppGrowthEnabled() }.getOrDefault(true)
    ) {
        // Only the current generation may trigger the deferred refresh. Clearing the flag first
        // makes it run at most once.
        if (passiveRefreshAfterEntryGate && expectedGeneration == operationGeneration) {
            passiveRefreshAfterEntryGate = false
            refreshPassiveAccountOffer(true)
        }
        return
    }
    // A failing feature check counts as not allowed and clears the flow state.
    if (!runCatching { featureAllowed() }.onFailure { if (it is CancellationException) throw it }.getOrDefault(false)) {
        // A stale call must not wipe state belonging to a newer operation.
        if (expectedGeneration == operationGeneration) {
            mutableUiState.value = ReactivationUiState()
            attemptStore.write(null)
        }
        return
    }
    // The suspending checks above may outlast a newer request, so the generation is checked again
    // before opening.
    if (expectedGeneration != operationGeneration) return
    openAllowedOffer(offerId, entrySource)
}

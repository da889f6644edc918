package com.elteto.app

// Each step runs on its own; a failure in one does not stop the next.
internal suspend fun refreshInForeground(container: AppContainer) {
    // Steps run one after another, in this order; paywall completion always passes reconnect as
    // true.
    runCatching { container.growthLifecycleCoordinator.completePaywall(true) }
    runCatching { container.subscriptionSyncService.syncForeground() }
    runCatching { container.serverRepository.refresh() }
    runCatching { container.trafficDisconnectSyncService.syncForeground() }
    runCatching { container.boostCoordinator.refresh() }
}

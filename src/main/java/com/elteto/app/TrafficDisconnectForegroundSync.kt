package com.elteto.app

/**
 * This always passes force = true, so the sync skips the 3-second throttle.
 */
private suspend fun ConnectionSessionCoordinator.syncTrafficDisconnectForeground() {
    dependencies.trafficDisconnectSyncService.syncForeground(
        force = true
    )
}

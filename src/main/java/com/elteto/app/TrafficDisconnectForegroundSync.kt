package com.elteto.app

/**
 * This always passes force = true, so call it only when the app is in the foreground.
 */
private suspend fun ConnectionSessionCoordinator.syncTrafficDisconnectForeground() {
    dependencies.trafficDisconnectSyncService.syncForeground(
        force = true
    )
}

/*
 * Runs a foreground traffic sync through the disconnect sync service, passing true.
 */
package com.elteto.app

internal suspend fun ConnectionSessionCoordinator.syncTrafficForeground() {
    dependencies.trafficDisconnectSyncService.syncForeground(true)
}

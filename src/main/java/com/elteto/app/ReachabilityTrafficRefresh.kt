/*
 * Refreshes traffic state through the sync service and returns its Boolean result.
 */
package com.elteto.app

internal suspend fun ConnectionSessionCoordinator.refreshTrafficStateForReachability(): Boolean {
    return dependencies.trafficDisconnectSyncService.refreshTrafficState()
}

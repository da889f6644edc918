/*
 * Suspending wrapper that runs the coordinator's traffic exhaustion presentation sync.
 */
package com.elteto.app

internal suspend fun ConnectionSessionCoordinator.runSyncTrafficExhaustionPresentation() {
    syncTrafficExhaustionPresentation()
}

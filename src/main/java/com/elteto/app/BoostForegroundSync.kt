/*
 * Wraps the coordinator's foreground boost sync in a private suspending helper.
 */
package com.elteto.app

private suspend fun ConnectionSessionCoordinator.syncBoostForeground() {
    syncBoostOnForeground()
}

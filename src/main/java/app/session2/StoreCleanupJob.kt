/*
 * Suspending job that clears the tunnel manager's session store asynchronously.
 */
package app.session2

internal suspend fun StoreCleanupJob(tunnelManager: VpnTunnelManager) {
    tunnelManager.sessionStore.clearAsync()
}

/*
 * Suspending job that resets the session on the tunnel manager's controller.
 */
package app.session2

internal suspend fun TunnelRefreshJob(tunnelManager: VpnTunnelManager) {
    tunnelManager.tunnelController().resetSession()
}

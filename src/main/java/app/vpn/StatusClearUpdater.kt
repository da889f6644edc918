/*
 * Sets trafficExhaustionDisconnect to clearOnFinish in memory and in storage, and also cancels the
 * tunnel job when it is true; nothing happens without an in-memory session.
 */
package app.vpn

suspend fun statusClearUpdater(controller: DefaultVpnController, clearOnFinish: Boolean) {
    val current = VpnStateManager.sessionView.value ?: return
    val updated = current.copy(
        trafficExhaustionDisconnect = clearOnFinish
    )
    VpnStateManager.updateSession(updated)
    controller.sessionStore.saveSession(updated)
    if (clearOnFinish) {
        controller.cancelTunnelJob()
    }
}

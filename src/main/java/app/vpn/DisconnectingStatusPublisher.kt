/*
 * Saves the in-memory session as disconnecting with the given flag to the controller's store only,
 * not back to VpnStateManager; skipped when no session is held.
 */
package app.vpn

suspend fun disconnectingStatusPublisher(controller: DefaultVpnController, enabled: Boolean) {
    VpnStateManager.sessionView.value?.copy(
        lastKnownState = "disconnecting",
        userInitiatedDisconnect = enabled
    )?.let { controller.sessionStore.saveSession(it) }
}

/*
 * Requests a one-time stop-timeout hold, then a user-initiated disconnect, and suspends until the
 * controller's state flow reports Disconnected.
 */
package com.elteto.app

import com.elteto.core.model.VpnConnectionState
import kotlinx.coroutines.flow.first

internal suspend fun ConnectionSessionCoordinator.holdStopAndAwaitDisconnect(): VpnConnectionState {
    dependencies.acceptanceFaults.holdOnce(AcceptanceFault.SESSION_STOP_TIMEOUT, holdMillis = AcceptanceFaults.SESSION_STOP_TIMEOUT_MILLIS)
    dependencies.vpnController.disconnect(userInitiated = true)
    // If Disconnected never arrives, this stays suspended until the calling coroutine is
    // cancelled.
    return dependencies.vpnController.state.first { it == VpnConnectionState.Disconnected }
}

/*
 * Suspends until any given stop job finishes and the VPN controller reports Disconnected, then
 * returns true.
 */
package com.elteto.app

import com.elteto.core.model.VpnConnectionState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first

private suspend fun awaitStopAndDisconnect(
    stopJob: Job?,
    coordinator: ConnectionSessionCoordinator,
): Boolean {
    stopJob?.join()
    // `first` suspends until a Disconnected state is emitted, so this returns only after a
    // matching state arrives.
    coordinator.dependencies.vpnController.state.first { it == VpnConnectionState.Disconnected }
    return true
}

/*
 * Suspends until the VPN controller's state flow emits Disconnected, then returns that state.
 */
package com.elteto.app

import com.elteto.core.model.VpnConnectionState
import kotlinx.coroutines.flow.first

internal suspend fun awaitBoostDisconnect(coordinator: ConnectionSessionCoordinator): VpnConnectionState =
    coordinator.dependencies.vpnController.state.first(::isBoostDisconnected)

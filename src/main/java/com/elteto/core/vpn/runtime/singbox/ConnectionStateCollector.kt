/*
 * Forwards every connection state a flow emits straight to the controller's state-change handler,
 * adding no filtering or logic of its own.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.VpnConnectionState
import kotlinx.coroutines.flow.FlowCollector

private class ConnectionStateCollector(
    private val controller: DefaultVpnController,
) : FlowCollector<VpnConnectionState> {
    override suspend fun emit(value: VpnConnectionState) {
        controller.handleStateChanged(value)
    }
}

/*
 * Schedules a reconnect through the controller when the flow emits true, if a session exists, the
 * user did not end it, and the state is recoverable.
 */
package com.elteto.core.vpn.runtime.singbox

import kotlinx.coroutines.flow.FlowCollector

private class ReconnectOnRecoverableStateCollector(
    private val controller: DefaultVpnController,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) return
        val session = VpnRuntimeCoordinator.session.value
        if (session == null || session.userInitiatedDisconnect) return
        if (!controller.isRecoverableTerminalState(VpnRuntimeCoordinator.state.value)) return
        controller.scheduleReconnectIfNeeded()
    }
}

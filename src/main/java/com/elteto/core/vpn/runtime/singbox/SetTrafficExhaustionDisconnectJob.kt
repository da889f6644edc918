/*
 * Sets the traffic-exhaustion-disconnect flag on the active session and persists it; true also
 * cancels a pending reconnect, false does not.
 */
package com.elteto.core.vpn.runtime.singbox

internal suspend fun DefaultVpnController.setTrafficExhaustionDisconnectJob(pending: Boolean) {
    val current = VpnRuntimeCoordinator.session.value ?: return
    val updated = current.copy(trafficExhaustionDisconnect = pending)
    VpnRuntimeCoordinator.updateSession(updated)
    sessionStore.save(updated)
    if (pending) {
        cancelPendingReconnect()
    }
}

/*
 * Sets the pending-compensation flag on the active session and persists it; setting it true also
 * cancels any pending reconnect.
 */
package com.elteto.core.vpn.runtime.singbox

internal suspend fun DefaultVpnController.setPendingCompensationJob(pending: Boolean) {
    val current = VpnRuntimeCoordinator.session.value ?: return
    val updated = current.copy(pendingCompensation = pending)
    VpnRuntimeCoordinator.updateSession(updated)
    sessionStore.save(updated)
    if (pending) {
        cancelPendingReconnect()
    }
}

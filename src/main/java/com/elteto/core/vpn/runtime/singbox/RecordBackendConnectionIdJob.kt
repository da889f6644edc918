/*
 * Stores a trimmed backend connection id on the active session, updating coordinator and store
 * together.
 */
package com.elteto.core.vpn.runtime.singbox

internal suspend fun DefaultVpnController.recordBackendConnectionIdJob(connectionId: String?) {
    // Blank ids such as "  " become null, clearing the field.
    val cleanConnectionId = connectionId?.trim()?.takeIf { it.isNotEmpty() }
    val current = VpnRuntimeCoordinator.session.value ?: return
    if (current.connectionId == cleanConnectionId) return
    val updated = current.copy(connectionId = cleanConnectionId)
    VpnRuntimeCoordinator.updateSession(updated)
    sessionStore.save(updated)
}

/*
 * Trims both backend ids, with blank ones becoming null, and writes them together onto the active
 * session before saving it.
 */
package com.elteto.core.vpn.runtime.singbox

internal suspend fun DefaultVpnController.recordBackendConnectionJob(
    connectionId: String?,
    connectionRequestId: String?,
) {
    val cleanConnectionId = connectionId?.trim()?.takeIf { it.isNotEmpty() }
    val cleanRequestId = connectionRequestId?.trim()?.takeIf { it.isNotEmpty() }
    val current = VpnRuntimeCoordinator.session.value ?: return
    // The write is skipped only when both already match; a change in either one rewrites both
    // fields, including clearing one to null.
    if (current.connectionId == cleanConnectionId && current.connectionRequestId == cleanRequestId) return
    val updated = current.copy(
        connectionId = cleanConnectionId,
        connectionRequestId = cleanRequestId,
    )
    VpnRuntimeCoordinator.updateSession(updated)
    sessionStore.save(updated)
}

/*
 * Flags the saved session as a user-initiated disconnect and clears its boost generation; without
 * a saved session nothing is written.
 */
package com.elteto.core.vpn.runtime.singbox

internal suspend fun markSessionDisconnected(service: EltetoVpnService) {
    val store = service.sessionStore
    val current = store.load() ?: return
    store.save(
        current.copy(
            userInitiatedDisconnect = true,
            boostConnectionGeneration = null,
        ),
    )
}

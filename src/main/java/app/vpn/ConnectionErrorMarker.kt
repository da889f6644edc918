/*
 * Reloads the persisted session and saves a copy flagged as a user-initiated disconnect; nothing
 * is written when no session is stored.
 */
package app.vpn

import com.elteto.core.vpn.runtime.singbox.EltetoVpnService

suspend fun connectionErrorMarker(service: EltetoVpnService) {
    val session = service.getRuntimeStore().loadSession() ?: return

    service
        .getRuntimeStore()
        .saveSession(
            session.copy(
                userInitiatedDisconnect = true
            )
        )
}

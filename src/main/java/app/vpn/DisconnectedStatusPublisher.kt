/*
 * Saves the stored session as disconnected, then pushes the same copy to VpnStateManager so memory
 * matches storage; with no stored session, neither is touched.
 */
package app.vpn

import com.elteto.core.vpn.runtime.singbox.EltetoVpnService

suspend fun disconnectedStatusPublisher(service: EltetoVpnService) {
    val session = service.getRuntimeStore().loadSession() ?: return
    val updated = session.copy(
        lastKnownState = "disconnected"
    )

    service.getRuntimeStore().saveSession(updated)
    VpnStateManager.updateSession(updated)
}

/*
 * Publishes the session to VpnStateManager first, then saves it through the controller's session
 * store.
 */
package app.vpn

import app.model.PersistedVpnSession
import app.vpn.VpnStateManager

private suspend fun CollectConfigContinuation(
    owner: DefaultVpnController,
    value: PersistedVpnSession,
) {
    val controller = owner
    VpnStateManager.updateSession(value)
    controller.sessionStore.saveSession(value)
}

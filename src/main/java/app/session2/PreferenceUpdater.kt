/*
 * Turns the recovery block off by passing false to the default VPN controller.
 */
package app.session2

import app.vpn.DefaultVpnController

class PreferenceUpdater(
    private val store: TunnelController,
) {
    suspend fun update() {
        (store.appContext.vpnController as DefaultVpnController).applyRecoveryBlock(false)
    }
}

/*
 * Turns the recovery block on; the cast throws if the controller isn't a DefaultVpnController.
 */
package app.session2

import app.vpn.DefaultVpnController

internal suspend fun networkStatusToggle(service: TunnelController) {
    (service.appContext.vpnController as DefaultVpnController).applyRecoveryBlock(true)
}

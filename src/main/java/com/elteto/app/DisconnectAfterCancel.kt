/*
 * Disconnects the VPN through the coordinator's controller, with the disconnect marked as
 * user-initiated.
 */
package com.elteto.app

internal suspend fun ConnectionSessionCoordinator.disconnectAfterCancel() {
    dependencies.vpnController.disconnect(userInitiated = true)
}

/*
 * After a one-minute delay, clears the controller's pending jobs, but only when the controller is
 * allowed and the VPN state is Connected.
 */
package app.session2

import app.model.Connected
import app.vpn.DefaultVpnController
import kotlinx.coroutines.delay

class PeriodicRefreshCoroutine(
    private val controller: TunnelController
) {
    suspend fun run() {
        delay(60000L)
        if (!controller.allowed) return
        val vpnController = controller.appContext.vpnController
        // The cast throws ClassCastException if vpnController is any other implementation.
        val def = vpnController as DefaultVpnController
        if (def.vpnStateFlow.value !is Connected) return
        controller.clearPendingJobs()
    }
}

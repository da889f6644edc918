/*
 * Suspends until the default VPN controller's state flow emits the awaited value and returns it;
 * any other controller type makes the cast throw.
 */
package app.session2

import app.vpn.DefaultVpnController
import app.vpn.VpnViewModel
import kotlinx.coroutines.flow.first

private class FlowAwaitJob(val vpnService: VpnViewModel) {
    suspend operator fun invoke(): Any? {
        return (vpnService.appServices.vpnController as DefaultVpnController).vpnStateFlow.first { it == "" }
    }
}

/*
 * Waits for the first VPN state accepted by LoadStateCheck and returns it; this needs a
 * DefaultVpnController.
 */
package app.session2

import app.vpn.DefaultVpnController
import kotlinx.coroutines.flow.first

internal suspend fun receiverFlowCollector(service: TunnelController) =
    (service.appContext.vpnController as DefaultVpnController).vpnStateFlow.first(LoadStateCheck(2, null))

/*
 * Checks a traffic snapshot against the controller's current tunnel state through eventSink3 with
 * true, returning that result.
 */
package app.session2

import app.model.VpnTrafficSnapshot
import app.vpn.DefaultVpnController

suspend fun TunnelStateJob(
    owner: TunnelController,
    request: VpnTrafficSnapshot
): Any? {
    return owner.eventSink3.checkTraffic((owner.appContext.vpnController as DefaultVpnController).tunnelStateFlow.value, request, true)
}

/*
 * Records a stop with wasActive false, then disconnects the tunnel without keeping the session.
 */
package app.vpn

import app.vpn.VpnStateManager

private suspend fun StopServiceContinuation(owner: DefaultVpnController) {
    VpnStateManager.stop(wasActive = false)
    owner.disconnectTunnel(keepSession = false)
}

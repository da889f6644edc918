/*
 * Hands the VPN controller's state flow and a NetworkStateCheck to X6.Y_2.j and returns its
 * result.
 */
package app.session2

import app.vpn.DefaultVpnController

suspend fun routerObserver(viewModel: VpnViewModel): Any? {
    return X6.Y_2.j((viewModel.appContext.vpnController as DefaultVpnController).vpnStateFlow, NetworkStateCheck(2, null))
}

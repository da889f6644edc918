/*
 * Forwards each VPN connection state to HomeViewModel's handler as a suspending callable.
 */
package com.elteto.app

import com.elteto.core.model.VpnConnectionState

internal class VpnStateChangeHandler(
    private val viewModel: HomeViewModel,
) {
    suspend operator fun invoke(state: VpnConnectionState) {
        viewModel.handleVpnStateChange(state)
    }
}

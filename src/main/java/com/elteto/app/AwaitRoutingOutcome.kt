package com.elteto.app

import com.elteto.core.model.VpnConnectionState
import kotlinx.coroutines.flow.first

/**
 * Waits for the first VPN state that is either connected or failed after routing is reapplied.
 */
internal suspend fun ConnectionSessionCoordinator.awaitRoutingOutcome(): VpnConnectionState {
    // Returns on the first matching emission and ignores every other state until then.
    return dependencies.vpnController.state.first { state ->
        state is VpnConnectionState.Connected || state is VpnConnectionState.Failed
    }
}

package com.elteto.app

import com.elteto.core.model.VpnConnectionState
import kotlinx.coroutines.flow.first

/**
 * Waits for the first VPN state that is either connected or failed after Boost routing is
 * reapplied.
 */
internal suspend fun ConnectionSessionCoordinator.awaitBoostRoutingOutcome(): VpnConnectionState {
    // Other states are skipped. If neither state is ever emitted, this keeps suspending until
    // cancelled.
    return dependencies.vpnController.state.first { state ->
        state is VpnConnectionState.Connected ||
            state is VpnConnectionState.Failed
    }
}

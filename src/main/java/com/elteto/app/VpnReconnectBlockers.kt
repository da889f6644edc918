/*
 * Pushes the traffic-exhaustion and pending-compensation flags from a sync state into the VPN
 * controller as reconnect blockers.
 */
package com.elteto.app

import com.elteto.core.model.TrafficSyncState
import com.elteto.core.vpn.api.VpnController

suspend fun VpnController.syncTrafficReconnectBlockers(state: TrafficSyncState) {
    setTrafficExhaustionDisconnect(state.isTrafficExhausted)
    setPendingCompensation(
        state.hasPendingQuotaReports || state.pendingRewardRecovery,
    )
}

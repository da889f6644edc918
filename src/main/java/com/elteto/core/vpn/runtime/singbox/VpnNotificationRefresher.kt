/*
 * Turns the state and recovery-flag flows into notification refreshes. combine waits until both
 * flows have emitted, then recomputes the phase whenever either one changes. distinctUntilChanged
 * calls refresh only on a real phase change. collect suspends until the flows finish or the caller
 * is cancelled.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.VpnConnectionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

object VpnNotificationRefresher {
    suspend fun collect(
        states: Flow<VpnConnectionState>,
        sameTunnelRecovering: Flow<Boolean>,
        refresh: (VpnNotificationPhase) -> Unit,
    ) {
        states
            .combine(sameTunnelRecovering) { state, recovering -> state.notificationPhase(recovering) }
            .distinctUntilChanged()
            .collect(refresh)
    }
}

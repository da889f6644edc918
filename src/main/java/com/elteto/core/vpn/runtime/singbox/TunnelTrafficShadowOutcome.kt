/*
 * Bundles a traffic sync state, a flag saying whether exhaustion should disconnect, and an
 * optional staged disconnect report.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.PendingTrafficDisconnectReport
import com.elteto.core.model.TrafficSyncState

data class TunnelTrafficShadowOutcome(
    val state: TrafficSyncState,
    val shouldDisconnectForExhaustion: Boolean,
    val stagedPendingDisconnect: PendingTrafficDisconnectReport? = null
)

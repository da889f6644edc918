/*
 * Matches only Disconnected; it is declared suspend so it fits the predicate that Flow.first
 * expects.
 */
package com.elteto.app

import com.elteto.core.model.VpnConnectionState

internal suspend fun isBoostDisconnected(state: VpnConnectionState): Boolean =
    state == VpnConnectionState.Disconnected

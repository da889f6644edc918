package com.elteto.app

/**
 * dnsProtectionEnabled feeds quadProtocolActive; the other fields copy across by name.
 */
internal fun AccountUiState.applyQuadState(state: QuadState): AccountUiState =
    copy(
        quadProtocolActive = state.dnsProtectionEnabled,
        autoReconnectEnabled = state.autoReconnectEnabled,
        vpnState = state.vpnState,
        unreadNotifications = state.unreadNotifications,
    )

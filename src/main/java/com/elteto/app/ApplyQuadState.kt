package com.elteto.app

/**
 * The fields copy across by name.
 */
internal fun AccountUiState.applyQuadState(state: QuadState): AccountUiState =
    copy(
        dnsProtectionEnabled = state.dnsProtectionEnabled,
        autoReconnectEnabled = state.autoReconnectEnabled,
        vpnState = state.vpnState,
        unreadNotifications = state.unreadNotifications,
    )

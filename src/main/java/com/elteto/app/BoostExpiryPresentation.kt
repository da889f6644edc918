/*
 * Decides whether the boost-expiry paywall may be shown, based on the VPN connection state.
 */
package com.elteto.app

import com.elteto.core.model.VpnConnectionState

/**
 * True only when no connect or node switch is pending and the VPN is Disconnected, Connected or
 * Failed.
 */
internal fun shouldPresentBoostExpiryPaywall(
    vpnState: VpnConnectionState,
    pendingConnectAction: Boolean,
    switchingNode: Boolean,
): Boolean =
    !pendingConnectAction &&
        !switchingNode &&
        (
            vpnState == VpnConnectionState.Disconnected ||
                vpnState is VpnConnectionState.Connected ||
                vpnState is VpnConnectionState.Failed
        )

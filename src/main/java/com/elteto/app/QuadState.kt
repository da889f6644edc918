/*
 * Groups the DNS and reconnect toggles, the VPN state and the unread count into one value.
 */
package com.elteto.app

import com.elteto.core.model.VpnConnectionState

internal data class QuadState(
    val dnsProtectionEnabled: Boolean,
    val autoReconnectEnabled: Boolean,
    val vpnState: VpnConnectionState,
    val unreadNotifications: Int
)

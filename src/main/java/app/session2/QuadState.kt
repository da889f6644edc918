/*
 * Value-compared snapshot of two toggles, the VPN state and the unread-notification count.
 */
package app.session2

import app.model.VpnState

data class QuadState(
    val dnsProtectionEnabled: Boolean,
    val autoReconnectEnabled: Boolean,
    val vpnState: VpnState,
    val unreadNotifications: Int,
)

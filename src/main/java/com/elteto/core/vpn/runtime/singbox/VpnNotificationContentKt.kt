/*
 * Maps the detailed connection state onto the five notification phases. Every setup step shows as
 * connecting and a failure shows as disconnected. A connected state shows as reconnecting while
 * sameTunnelRecovering is true, so the notification does not claim a stable link during in-place
 * recovery.
 */
@file:JvmName("VpnNotificationContentKt")

package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.VpnConnectionState

fun VpnConnectionState.notificationPhase(
    sameTunnelRecovering: Boolean = false,
): VpnNotificationPhase =
    when (this) {
        is VpnConnectionState.FetchingConfig,
        is VpnConnectionState.Provisioning,
        is VpnConnectionState.BuildingTunnel,
        is VpnConnectionState.Connecting,
        -> VpnNotificationPhase.CONNECTING
        is VpnConnectionState.Connected -> if (sameTunnelRecovering) VpnNotificationPhase.RECONNECTING else VpnNotificationPhase.CONNECTED
        is VpnConnectionState.Reconnecting -> VpnNotificationPhase.RECONNECTING
        VpnConnectionState.Disconnecting -> VpnNotificationPhase.DISCONNECTING
        VpnConnectionState.Disconnected,
        is VpnConnectionState.Failed,
        -> VpnNotificationPhase.DISCONNECTED
    }

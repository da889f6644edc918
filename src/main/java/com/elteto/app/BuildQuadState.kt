/*
 * Builds a QuadState, reducing the notification list to an unread count.
 */
package com.elteto.app

import com.elteto.core.model.AppNotification
import com.elteto.core.model.VpnConnectionState

/**
 * For example, three notifications with one unread yield 1; an empty list yields 0.
 */
internal fun buildQuadState(
    dnsProtectionEnabled: Boolean,
    autoReconnectEnabled: Boolean,
    vpnState: VpnConnectionState,
    notifications: List<AppNotification>,
): QuadState =
    QuadState(
        dnsProtectionEnabled = dnsProtectionEnabled,
        autoReconnectEnabled = autoReconnectEnabled,
        vpnState = vpnState,
        unreadNotifications = notifications.count { !it.isRead },
    )

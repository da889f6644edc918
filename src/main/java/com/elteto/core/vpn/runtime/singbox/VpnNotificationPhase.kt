/*
 * Lists the coarse states the VPN notification can display.
 */
package com.elteto.core.vpn.runtime.singbox

enum class VpnNotificationPhase {
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    DISCONNECTING,
    DISCONNECTED,
}

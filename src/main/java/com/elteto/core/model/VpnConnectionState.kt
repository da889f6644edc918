package com.elteto.core.model

/**
 * VPN connection state.
 */
sealed interface VpnConnectionState {
    /** Connect requested. */
    data class Connecting(val nodeId: String) : VpnConnectionState

    /** Fetching or validating node config before tunnel starts. */
    data class FetchingConfig(val nodeId: String) : VpnConnectionState

    /** Provisioning transport before the tunnel starts. */
    data class Provisioning(val nodeId: String) : VpnConnectionState

    /** Building TUN interface. */
    data class BuildingTunnel(val nodeId: String) : VpnConnectionState

    /** Tunnel active since [sinceEpochMillis]. */
    data class Connected(
        val nodeId: String,
        val sinceEpochMillis: Long,
    ) : VpnConnectionState

    /** Disconnecting. */
    data object Disconnecting : VpnConnectionState

    /** Reconnecting, with the current attempt number. */
    data class Reconnecting(val nodeId: String, val attempt: Int) : VpnConnectionState

    /** Disconnected (idle). */
    data object Disconnected : VpnConnectionState

    /** Connection failed with reason. */
    data class Failed(
        val reason: String,
        val classification: VpnDisconnectClassification = VpnDisconnectClassification.UNKNOWN
    ) : VpnConnectionState
}

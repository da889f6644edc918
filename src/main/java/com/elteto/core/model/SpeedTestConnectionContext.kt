/*
 * Speed-test connection context; the defaults mean no VPN, "Current Network" as the name, and
 * unknown server details.
 */
package com.elteto.core.model

data class SpeedTestConnectionContext(
    val serverId: String? = null,
    val serverName: String = "Current Network",
    val serverCountry: String? = null,
    val protocolDisplayName: String? = null,
    val vpnConnected: Boolean = false,
    val networkTypeLabel: String? = null,
)

/*
 * Carries the server name, node id and built config JSON for a sticky service restart.
 */
package com.elteto.core.vpn.runtime.singbox

data class VpnServiceBootstrapPayload(
    val serverName: String,
    val nodeId: String,
    val configJson: String,
)

/*
 * Carries a server name, node id and optional JSON configuration.
 */
package app.vpn

data class BootstrapPayload(
    val serverName: String,
    val nodeId: String,
    val configJson: String?,
)

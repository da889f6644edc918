/*
 * Identifies one endpoint to probe by server, node, host and port.
 */
package app.billing

data class ProbeTarget(
    val serverId: String,
    val nodeId: String,
    val host: String,
    val port: Int,
)

/*
 * One recovery candidate: node id, protocol, host, port and the full server configuration.
 */
package app.model

data class BoostRecoveryCandidate(
    val nodeId: String,
    val protocol: String,
    val host: String,
    val port: Int,
    val config: ServerConfig,
)

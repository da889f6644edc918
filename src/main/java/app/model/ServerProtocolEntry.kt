/*
 * Serializable entry for one server protocol endpoint, giving its node, port, status and an
 * optional config.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerProtocolEntry(
    val protocol: String,
    val nodeId: String,
    val port: Int,
    val status: String,
    val config: ServerConfig? = null,
) {
    /**
     * Shorthand for an online vless entry with no config. For example, ("n1", 443) gives protocol
     * vless and status online.
     */
    constructor(nodeId: String, port: Int) : this(
        protocol = "vless",
        nodeId = nodeId,
        port = port,
        status = "online",
        config = null,
    )
}

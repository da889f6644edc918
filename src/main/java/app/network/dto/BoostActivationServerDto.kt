/*
 * Holds one server's node id, host, port, protocol and config; absent keys decode to null.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BoostActivationServerDto(
    val nodeId: String? = null,
    val host: String? = null,
    val port: Int? = null,
    val protocol: String? = null,
    val config: ServerConfigDto? = null
)

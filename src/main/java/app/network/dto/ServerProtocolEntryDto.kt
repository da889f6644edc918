/*
 * Serializable protocol entry; protocol, port and status are required, while nodeId and config may
 * be omitted.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ServerProtocolEntryDto(
    val protocol: String,
    val nodeId: String? = null,
    val port: Int,
    val status: String,
    val config: ServerConfigDto? = null,
)

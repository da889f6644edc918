/*
 * Host and port to ping for one node, identified by node_id. All three fields are required.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServerPingTargetDto(
    @SerialName("node_id") val nodeId: String,
    val host: String,
    val port: Int,
)

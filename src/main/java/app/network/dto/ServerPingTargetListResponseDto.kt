/*
 * Wraps ping targets; a missing servers key decodes to an empty list.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ServerPingTargetListResponseDto(
    val servers: List<ServerPingTargetDto> = emptyList()
)

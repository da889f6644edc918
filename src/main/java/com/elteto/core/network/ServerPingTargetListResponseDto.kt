/*
 * Response wrapper for a list of ping targets. If the servers key is missing, it decodes as an
 * empty list.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ServerPingTargetListResponseDto(
    val servers: List<ServerPingTargetDto> = emptyList()
)

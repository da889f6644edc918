package app.network.dto

import kotlinx.serialization.Serializable

/**
 * Missing sections decode as null and a missing server list as empty.
 */
@Serializable
data class GroupedServerListResponseDto(
    val servers: List<ServerDto> = emptyList(),
    val networkAccess: NetworkAccessDto? = null,
    val autoConnect: SharedNodeAutoConnectDto? = null,
    val acceptanceSession: SharedNodeAcceptanceSessionDto? = null,
    val growthAcceptance: GrowthAcceptancePoolDto? = null,
    val autoSelect: k7.n_2? = null,
)

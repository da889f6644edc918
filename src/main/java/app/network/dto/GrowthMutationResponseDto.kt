/*
 * Gathers the optional nested objects a mutation response may carry. Each defaults to null, so a
 * response may contain any subset of them.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrowthMutationResponseDto(
    val status: GrowthStatusResponseDto? = null,
    val conversion: GrowthConversionDto? = null,
    val reactivation: GrowthReactivationDto? = null,
    val grant: GrowthGrantDto? = null,
    val trafficState: TrafficState? = null,
    val networkAccess: NetworkAccessDto? = null
)

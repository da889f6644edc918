/*
 * Models a decoded JSON reply made of six optional sections, so a reply carrying only some of them
 * still decodes.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so absent keys stay null; traffic_state and network_access map
 * the snake_case JSON keys.
 */
@Serializable
data class GrowthMutationResponseDto(
    val status: GrowthStatusResponseDto? = null,
    val conversion: GrowthConversionDto? = null,
    val reactivation: GrowthReactivationDto? = null,
    val grant: GrowthGrantDto? = null,
    @SerialName("traffic_state")
    val trafficState: TrafficStateDto? = null,
    @SerialName("network_access")
    val networkAccess: NetworkAccessDto? = null,
)

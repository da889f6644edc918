/*
 * Models the JSON body of a client login reply, decoded with kotlinx.serialization; absent
 * optional keys decode as null.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A reply missing token or user fails to decode, since only those two fields lack defaults.
 */
@Serializable
data class ClientLoginResponseDto(
    val token: String,
    @SerialName("is_new_user") val isNewUser: Boolean? = null,
    val user: UserDto,
    val device: ClientDeviceDto? = null,
    @SerialName("traffic_state") val trafficState: TrafficStateDto? = null,
    @SerialName("network_access") val networkAccess: NetworkAccessDto? = null,
    @SerialName("merge_status") val mergeStatus: String? = null,
)

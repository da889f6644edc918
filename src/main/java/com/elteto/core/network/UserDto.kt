package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Id and status have no defaults, so a payload missing either fails to decode.
 */
@Serializable
data class UserDto(
    val id: String,
    val email: String? = null,
    val status: String,
    // The API uses snake_case keys, mapped explicitly via @SerialName.
    @SerialName("plan_name") val planName: String? = null,
    @SerialName("is_guest") val isGuest: Boolean? = null,
    // Traffic counters default to 0 when absent.
    @SerialName("traffic_used") val trafficUsed: Long = 0,
    @SerialName("traffic_limit") val trafficLimit: Long = 0,
)

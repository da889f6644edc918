package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * id and status have no defaults, so a payload missing either one fails to decode.
 */
@Serializable
@SerialName("com.elteto.core.network.UserDto")
data class UserDto2(
    val id: String,
    val email: String? = null,
    val status: String,
    @SerialName("plan_name") val planName: String? = null,
    @SerialName("is_guest") val isGuest: Boolean? = null,
    // Default 0L handles the case where the field is omitted without breaking parsing.
    @SerialName("traffic_used") val trafficUsed: Long = 0L,
    @SerialName("traffic_limit") val trafficLimit: Long = 0L
)

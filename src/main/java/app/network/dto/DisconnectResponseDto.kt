/*
 * Holds a disconnect reply in which every field is optional. SerialName maps the snake_case JSON
 * keys onto camelCase properties.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a reply carrying only status still decodes, and callers must
 * null-check each field, including the traffic counters.
 */
@Serializable
data class DisconnectResponseDto(
    val status: String? = null,
    val message: String? = null,
    val duration: Int? = null,
    @SerialName("traffic_used")
    val trafficUsed: Long? = null,
    @SerialName("traffic_limit")
    val trafficLimit: Long? = null,
    @SerialName("traffic_state")
    val trafficState: TrafficState? = null,
    @SerialName("network_access")
    val networkAccess: NetworkAccessDto? = null,
    @SerialName("disconnect_traffic_mode")
    val disconnectTrafficMode: String? = null,
    @SerialName("traffic_authoritative_source")
    val trafficAuthoritativeSource: String? = null,
    @SerialName("traffic_exceeded")
    val trafficExceeded: Boolean? = null,
    val deduplicated: Boolean? = null,
)

package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 断开响应 — 服务端在 disconnect 时返回的流量和时长信息。 */
@Serializable
data class DisconnectResponseDto(
    val status: String? = null,
    val message: String? = null,
    val duration: Int? = null,
    @SerialName("traffic_used") val trafficUsed: Long? = null,
    @SerialName("traffic_limit") val trafficLimit: Long? = null,
    @SerialName("traffic_state") val trafficState: TrafficStateDto? = null,
    @SerialName("network_access") val networkAccess: NetworkAccessDto? = null,
    @SerialName("disconnect_traffic_mode") val disconnectTrafficMode: String? = null,
    @SerialName("traffic_authoritative_source") val trafficAuthoritativeSource: String? = null,
    @SerialName("traffic_exceeded") val trafficExceeded: Boolean? = null,
    val deduplicated: Boolean? = null,
)

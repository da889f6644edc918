/*
 * Serializable server quality metrics; every field is optional and defaults to null, and
 * latency_ms and uptime_percent map to camelCase properties.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServerQualityDto(
    @SerialName("latency_ms")
    val latencyMs: Int? = null,
    val load: Double? = null,
    val score: Double? = null,
    @SerialName("uptime_percent")
    val uptimePercent: Double? = null,
)

/*
 * Describes a pending promo decoded from snake_case JSON keys via kotlinx.serialization, with the
 * expiry kept as a raw string.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing traffic or server counts decode as zero; the other fields are required.
 */
@Serializable
data class PromoPendingSummaryDto(
    val id: String,
    @SerialName("duration_days") val durationDays: Int,
    @SerialName("expired_at") val expiredAt: String,
    @SerialName("traffic_used_during") val trafficUsedDuring: Long = 0L,
    @SerialName("servers_used_count") val serversUsedCount: Int = 0,
)

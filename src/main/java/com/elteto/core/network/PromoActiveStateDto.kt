/*
 * Holds an active promo's plan name, duration in days, and activation and expiry times, decoded
 * from snake_case JSON keys.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding requires every key; timestamps stay unparsed strings.
 */
@Serializable
data class PromoActiveStateDto(
    @SerialName("plan_name") val planName: String,
    @SerialName("duration_days") val durationDays: Int,
    @SerialName("activated_at") val activatedAt: String,
    @SerialName("expires_at") val expiresAt: String,
)

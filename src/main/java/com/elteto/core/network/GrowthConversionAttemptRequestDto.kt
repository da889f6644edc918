/*
 * Request body for a growth conversion attempt, serialized by kotlinx with snake_case keys for two
 * fields.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so constructing it with no arguments is valid.
 */
@Serializable
data class GrowthConversionAttemptRequestDto(
    @SerialName("traffic_state_version") val trafficStateVersion: Long? = null,
    val surface: String? = null,
    @SerialName("idempotency_key") val idempotencyKey: String? = null,
)

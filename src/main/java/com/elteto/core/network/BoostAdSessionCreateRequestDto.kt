/*
 * Serializable request body whose single field is written to JSON as idempotency_key.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoostAdSessionCreateRequestDto(
    @SerialName("idempotency_key") val idempotencyKey: String,
)

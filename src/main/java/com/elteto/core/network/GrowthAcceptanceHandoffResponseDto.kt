/*
 * Models a handoff response: ids, platform, status, expiry text and a nested envelope.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties have no defaults, so decoding fails if any key is missing.
 */
@Serializable
data class GrowthAcceptanceHandoffResponseDto(
    @SerialName("handoff_id") val handoffId: String,
    @SerialName("run_id") val runId: String,
    val platform: String,
    val status: String,
    @SerialName("expires_at") val expiresAt: String,
    val envelope: GrowthAcceptanceEnvelopeDto,
)

/*
 * Pool status DTO in which every field is nullable and defaults to null, so JSON with missing keys
 * still decodes.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GrowthAcceptancePoolDto(
    @SerialName("run_id") val runId: String? = null,
    @SerialName("pool_state") val poolState: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)

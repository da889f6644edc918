/*
 * Carries a binding request for kotlinx.serialization JSON, renaming three properties to
 * snake_case keys; no field has a default, so decoding fails if any key is missing.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GrowthAcceptanceBindingRequestDto(
    @SerialName("run_id") val runId: String,
    @SerialName("handoff_id") val handoffId: String,
    val platform: String,
    val alias: String,
    @SerialName("client_nonce") val clientNonce: String,
)

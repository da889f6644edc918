/*
 * Holds the fields of a growth-acceptance handoff request, and kotlinx.serialization maps most of
 * them to snake_case wire keys.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GrowthAcceptanceHandoffRequestDto(
    @SerialName("run_id") val runId: String,
    val platform: String,
    @SerialName("request_id") val requestId: String,
    @SerialName("public_key_pem") val publicKeyPem: String,
    @SerialName("client_nonce") val clientNonce: String,
    @SerialName("client_build_sha") val clientBuildSha: String,
    @SerialName("executor_version") val executorVersion: String,
)

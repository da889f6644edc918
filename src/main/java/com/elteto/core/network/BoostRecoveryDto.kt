/*
 * Holds recovery data: identifiers, a connection generation, a route, issue and expiry times, a
 * candidate list and a signature string.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoostRecoveryDto(
    @SerialName("auth_id") val authId: String? = null,
    val product: String? = null,
    val environment: String? = null,
    @SerialName("user_id") val userId: String? = null,
    @SerialName("device_id") val deviceId: String? = null,
    @SerialName("grant_id") val grantId: String? = null,
    @SerialName("lease_id") val leaseId: String? = null,
    @SerialName("connection_generation") val connectionGeneration: Long? = null,
    val route: BoostProtocolRouteDto? = null,
    @SerialName("issued_at") val issuedAt: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    val candidates: List<BoostRecoveryCandidateDto>? = null,
    val signature: String? = null
)

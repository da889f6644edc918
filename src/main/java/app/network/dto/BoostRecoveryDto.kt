package app.network.dto

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so even an empty JSON object decodes; callers must null-check each
 * value.
 */
@Serializable
data class BoostRecoveryDto(
    val authId: String? = null,
    val product: String? = null,
    val environment: String? = null,
    val userId: String? = null,
    val deviceId: String? = null,
    val grantId: String? = null,
    val leaseId: String? = null,
    val connectionGeneration: Long? = null,
    val route: BoostProtocolRouteDto? = null,
    val issuedAt: String? = null,
    val expiresAt: String? = null,
    val candidates: List<CandidateDto>? = null,
    val signature: String? = null
)

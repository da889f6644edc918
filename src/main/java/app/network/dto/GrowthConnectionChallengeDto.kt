/*
 * Serializable connection challenge whose fields all default to null, so partial payloads still
 * decode.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrowthConnectionChallengeDto(
    val token: String? = null,
    val connectionId: String? = null,
    val nodeId: String? = null,
    val expiresAt: String? = null,
    val minimumDurationSeconds: Int? = null,
    val minimumHttpsSuccessCount: Int? = null,
)

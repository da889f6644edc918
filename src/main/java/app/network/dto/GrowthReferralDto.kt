/*
 * Referral state plus an optional challenge, both defaulting to null.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrowthReferralDto(
    val state: String? = null,
    val challenge: GrowthConnectionChallengeDto? = null,
)

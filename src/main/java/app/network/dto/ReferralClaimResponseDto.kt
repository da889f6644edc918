/*
 * Referral claim result, with all three fields optional and null by default.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReferralClaimResponseDto(
    val message: String? = null,
    val rewardDays: Int? = null,
    val premiumExpiresAt: String? = null,
)

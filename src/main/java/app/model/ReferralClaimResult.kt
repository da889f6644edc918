/*
 * Serializable referral claim outcome; premiumExpiresAt may be missing or null.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class ReferralClaimResult(
    val message: String,
    val rewardDays: Int,
    val premiumExpiresAt: String? = null,
) {
    companion object
}

/*
 * Serializable referral summary in which only referralCode is required. Every other field has a
 * default, so input that lacks them decodes to null, zero, false or an empty list.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class ReferralStatus(
    val referralCode: String,
    val referralLink: String? = null,
    val completedReferralCount: Int = 0,
    val pendingReferralCount: Int = 0,
    val canBindReferral: Boolean = false,
    val hasBoundReferral: Boolean = false,
    val bindingWindowExpiresAt: String? = null,
    val milestones: List<ReferralMilestone> = emptyList(),
    val totalEarnedDays: Int = 0,
    val premiumExpiresAt: String? = null,
    val recentReferrals: List<ReferralHistoryItem> = emptyList(),
)

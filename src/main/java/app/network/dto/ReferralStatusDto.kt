/*
 * Referral summary in which every field has a default: counts are zero, flags false, lists empty
 * and strings null. A missing key therefore decodes to that empty value instead of failing.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReferralStatusDto(
    val referralCode: String? = null,
    val referralLink: String? = null,
    val completedReferralCount: Int = 0,
    val pendingReferralCount: Int = 0,
    val canBindReferral: Boolean = false,
    val hasBoundReferral: Boolean = false,
    val bindingWindowExpiresAt: String? = null,
    val milestones: List<ReferralMilestoneDto> = emptyList(),
    val totalEarnedDays: Int = 0,
    val premiumExpiresAt: String? = null,
    val recentReferrals: List<ReferralHistoryItemDto> = emptyList(),
)

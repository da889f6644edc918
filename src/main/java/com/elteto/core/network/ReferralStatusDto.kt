/*
 * Holds a referral status record that kotlinx.serialization maps to and from JSON, with lists of
 * milestone and recent-referral items nested inside.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any key still decodes, giving null, 0, false or an
 * empty list; SerialName maps snake_case keys, milestones keeps its property name as key, and both
 * expiry times stay unparsed strings.
 */
@Serializable
data class ReferralStatusDto(
    @SerialName("referral_code") val referralCode: String? = null,
    @SerialName("referral_link") val referralLink: String? = null,
    @SerialName("completed_referral_count") val completedReferralCount: Int = 0,
    @SerialName("pending_referral_count") val pendingReferralCount: Int = 0,
    @SerialName("can_bind_referral") val canBindReferral: Boolean = false,
    @SerialName("has_bound_referral") val hasBoundReferral: Boolean = false,
    @SerialName("binding_window_expires_at") val bindingWindowExpiresAt: String? = null,
    val milestones: List<ReferralMilestoneDto> = emptyList(),
    @SerialName("total_earned_days") val totalEarnedDays: Int = 0,
    @SerialName("premium_expires_at") val premiumExpiresAt: String? = null,
    @SerialName("recent_referrals") val recentReferrals: List<ReferralHistoryItemDto> = emptyList()
)

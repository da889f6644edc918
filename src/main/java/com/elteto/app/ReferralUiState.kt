/*
 * Derives display values for the referral section from an optional ReferralStatus plus loading,
 * claiming, error and cooldown flags. Each derived property is recomputed on every read and falls
 * back to empty, zero, null or false when no status is present.
 */
package com.elteto.app

import com.elteto.core.model.ReferralHistoryItem
import com.elteto.core.model.ReferralMilestone
import com.elteto.core.model.ReferralStatus

/**
 * Presentation state for the referral UI.
 */
data class ReferralUiState(
    val status: ReferralStatus? = null,
    val isLoading: Boolean = false,
    val isClaiming: Boolean = false,
    val errorMessage: String? = null,
    val successEvent: ReferralSuccessEvent? = null,
    val claimCooldownSecondsRemaining: Int = 0,
) {
    /**
     * The section stays visible while loading or after an error, even before any status arrives.
     */
    val shouldShowSection: Boolean
        get() = status != null || isLoading || errorMessage != null
    val referralCode: String
        get() = status?.referralCode.orEmpty()
    val isCodeAvailable: Boolean
        get() = referralCode.isNotBlank()
    /**
     * A blank link is reported as null, the same as a missing one.
     */
    val referralLink: String?
        get() = status?.referralLink?.takeIf { it.isNotBlank() }
    val completedReferralCount: Int
        get() = status?.completedReferralCount ?: 0
    val pendingReferralCount: Int
        get() = status?.pendingReferralCount ?: 0
    val milestones: List<ReferralMilestone>
        get() = status?.milestones.orEmpty()
    val recentReferrals: List<ReferralHistoryItem>
        get() = status?.recentReferrals.orEmpty()
    val totalEarnedDays: Int
        get() = status?.totalEarnedDays ?: 0
    val premiumExpiresAt: String?
        get() = status?.premiumExpiresAt
    val canShowBindEntry: Boolean
        get() = status?.canBindReferral == true
    val hasBoundReferral: Boolean
        get() = status?.hasBoundReferral == true
    /**
     * Takes the first match in list order, unsorted; with counts 3, 5, 10 and 5 completed, it
     * returns the 10 milestone.
     */
    val nextMilestone: ReferralMilestone?
        get() = milestones.firstOrNull { it.count > completedReferralCount }
    /**
     * With 5 completed, unclaimed milestones at 3 and 5 qualify and 10 does not.
     */
    val claimableMilestones: List<ReferralMilestone>
        get() = milestones.filter { !it.claimed && completedReferralCount >= it.count }
}

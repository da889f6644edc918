package app.session2

import app.model.ReferralStatus

/**
 * Holds referral status plus loading, claiming and error fields; the derived properties read
 * through the nullable status and fall back to 0 or empty when it is null.
 */
data class ReferralUiState(
    val status: ReferralStatus? = null,
    val isLoading: Boolean = false,
    val isClaiming: Boolean = false,
    val errorMessage: String? = null,
    val successEvent: ReferralEvent? = null,
    val claimCooldownSecondsRemaining: Int = 0,
) {
    /**
     * isClaiming and successEvent do not count toward activity.
     */
    val hasActivity: Boolean
        get() = status != null || isLoading || errorMessage != null

    val referralCount: Int
        get() = status?.completedReferralCount ?: 0

    /**
     * Reads pendingReferralCount, so a status with 3 pending referrals gives 3.
     */
    val statusCode: Int
        get() = status?.pendingReferralCount ?: 0

    val statusMessage: String
        get() = status?.referralCode.orEmpty()

    val rewards: List<Any>
        get() = status?.milestones.orEmpty()
}

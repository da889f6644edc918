/*
 * Maps rewarded-ad inputs to a single recovery status by checking conditions in a fixed priority
 * order, and builds the paywall context for an entry reason. A granted reward wins over everything
 * else. After that come the session, claiming and showing flags, then whether eligibility has
 * loaded, then block reasons, and finally ad readiness.
 */
package app.session2

import app.model.RewardBlockReason
import app.model.RewardedAdEligibility
import app.model.RewardedAdStatus

object RewardStates {
    val EXHAUSTED_STATES = setOf(
        ErrorReason.CONNECT_TRAFFIC_EXHAUSTED,
        ErrorReason.TRAFFIC_EXHAUSTED_BANNER,
        ErrorReason.TRAFFIC_EXHAUSTED_PROMPT
    )

    /**
     * Earlier checks win, so a granted reward reports REWARD_GRANTED even without a session, and a
     * claim in progress masks any block reason.
     */
    fun resolveState(
        hasSession: Boolean,
        eligibility: RewardedAdEligibility?,
        isInitialLoad: Boolean,
        isFetching: Boolean,
        isReady: Boolean,
        hasFailed: Boolean,
        isClaiming: Boolean,
        viewError: String?,
        rewardStatus: RewardedAdStatus?,
        isShowingAd: Boolean,
        rewardCompleted: Boolean
    ): RecoveryStatus {
        if (rewardCompleted) return RecoveryStatus.REWARD_GRANTED
        if (rewardStatus != null && rewardStatus.status.equals("granted", ignoreCase = true)) {
            return RecoveryStatus.REWARD_GRANTED
        }
        if (!hasSession) return RecoveryStatus.NOT_ELIGIBLE
        if (isClaiming) return RecoveryStatus.CLAIMING
        if (isShowingAd) return RecoveryStatus.PREPARING

        if (rewardCompleted || (rewardStatus != null && rewardStatus.status.equals("granted", ignoreCase = true))) {
            return RecoveryStatus.REWARD_GRANTED
        }

        if (isInitialLoad && eligibility == null) return RecoveryStatus.LOADING
        // Without eligibility, a non-blank view error gives LOAD_FAILED; otherwise the status
        // stays LOADING.
        if (eligibility == null) {
            return if (!viewError.isNullOrBlank()) RecoveryStatus.LOAD_FAILED else RecoveryStatus.LOADING
        }

        // Any block reason overrides ad readiness, and the three missing or disabled reasons hide
        // the offer entirely.
        val block = eligibility.resolveReason()
        if (block != null) {
            return when (block) {
                RewardBlockReason.CAMPAIGN_MISSING,
                RewardBlockReason.POLICY_DISABLED,
                RewardBlockReason.NETWORK_MISSING -> RecoveryStatus.HIDDEN
                RewardBlockReason.LIMIT_REACHED -> RecoveryStatus.LIMIT_REACHED
                RewardBlockReason.COOLDOWN_ACTIVE -> RecoveryStatus.COOLDOWN
                RewardBlockReason.WEEKLY_LIMIT_REACHED -> RecoveryStatus.WEEKLY_LIMIT_REACHED
                RewardBlockReason.NOT_ELIGIBLE -> RecoveryStatus.NOT_ELIGIBLE
            }
        }

        // Without a reward session the status is LOAD_FAILED. With one, readiness beats failure
        // and failure beats fetching, so isReady and hasFailed both true gives AVAILABLE.
        if (!eligibility.hasRewardSession()) return RecoveryStatus.LOAD_FAILED

        return if (eligibility.hasRewardSession()) {
            when {
                isReady -> RecoveryStatus.AVAILABLE
                hasFailed -> RecoveryStatus.LOAD_FAILED
                isFetching -> RecoveryStatus.LOADING
                !viewError.isNullOrBlank() -> RecoveryStatus.LOAD_FAILED
                else -> RecoveryStatus.LOADING
            }
        } else {
            RecoveryStatus.LOADING
        }
    }

    fun buildResult(
        context: EntryReason,
        canOfferRecovery: Boolean,
        preferredPath: PlanTier
    ): TrafficPaywallContextState {
        // Recovery is only offered for TRAFFIC_EXHAUSTED. For example, canOfferRecovery true with
        // any other reason still targets PRO.
        val recoveryAvailable = context == EntryReason.TRAFFIC_EXHAUSTED && canOfferRecovery
        return TrafficPaywallContextState(
            reason = context,
            recoveryAvailable = recoveryAvailable,
            recoveryTargetTier = if (recoveryAvailable) preferredPath else PlanTier.PRO
        )
    }
}

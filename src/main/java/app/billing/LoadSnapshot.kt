/*
 * Fetches referral status through the runner inside executeWithErrorMapping, so failures follow
 * that helper's handling. It then copies the result field by field into the app's ReferralStatus
 * model, also converting each milestone and each recent referral entry. Most fields pass through
 * as they are, and only a few string fields are normalized.
 */
package app.billing

import app.main.executeWithErrorMapping
import app.model.ReferralHistoryItem
import app.model.ReferralMilestone
import app.model.ReferralStatus

/**
 * The referral code is trimmed and null becomes empty. A null masked email becomes empty. A null,
 * empty or blank history status becomes "unknown", for example "  " gives "unknown".
 */
internal suspend fun loadSnapshot(runner: CallRunner): ReferralStatus =
    executeWithErrorMapping {
        runner.status()
    }.let { status ->
        ReferralStatus(
            referralCode = status.referralCode?.trim().orEmpty(),
            referralLink = status.referralLink,
            completedReferralCount = status.completedReferralCount,
            pendingReferralCount = status.pendingReferralCount,
            canBindReferral = status.canBindReferral,
            hasBoundReferral = status.hasBoundReferral,
            bindingWindowExpiresAtEpochMillis = status.bindingWindowExpiresAtEpochMillis,
            milestones = status.milestones.map { milestone ->
                ReferralMilestone(
                    threshold = milestone.threshold,
                    rewardDays = milestone.rewardDays,
                    claimed = milestone.claimed,
                )
            },
            totalEarnedDays = status.totalEarnedDays,
            premiumExpiresAtEpochMillis = status.premiumExpiresAtEpochMillis,
            recentReferrals = status.recentReferrals.map { history ->
                ReferralHistoryItem(
                    emailMasked = history.emailMasked.orEmpty(),
                    status = history.status.takeUnless(String?::isNullOrBlank).orEmpty().ifBlank { "unknown" },
                    completedAtEpochMillis = history.completedAtEpochMillis,
                )
            },
        )
    }

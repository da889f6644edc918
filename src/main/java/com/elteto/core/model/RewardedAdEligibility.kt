/*
 * Holds a rewarded-ad eligibility answer and derives three things from it: whether a reward
 * session can start, a typed reason when the answer is ineligible, and the seconds left before the
 * next attempt.
 */
package com.elteto.core.model

data class RewardedAdEligibility(
    val eligible: Boolean,
    val reason: String? = null,
    val rewardBytes: Long = 0L,
    val remainingToday: Int = 0,
    val remainingWeek: Int = 0,
    val cooldownSeconds: Int = 0,
    val nextEligibleAtEpochMillis: Long? = null,
    val rewardSessionId: String? = null,
    val ssvCustomData: String? = null,
    val product: String? = null,
    val entryPoints: List<String> = emptyList(),
    val lowTrafficThresholdRatio: Double = RewardedAdInfo.DEFAULT_LOW_TRAFFIC_THRESHOLD_RATIO,
    val adUnitId: String? = null,
    val sessionExpiresAtEpochMillis: Long? = null,
    val userId: String? = null,
) {
    val rewardSessionReady: Boolean
        get() = eligible && !rewardSessionId.isNullOrBlank() && !ssvCustomData.isNullOrBlank()

    /**
     * Null whenever eligible, whatever the reason string holds.
     */
    val ineligibleReason: RewardedAdIneligibleReason?
        get() = if (eligible) null else RewardedAdIneligibleReason.fromBackend(reason)

    fun secondsUntilEligible(nowMillis: Long): Long {
        val nextAt = nextEligibleAtEpochMillis
        return if (nextAt != null) {
            ((nextAt - nowMillis + 999L) / 1000L).coerceAtLeast(0L)
        } else {
            // Without a timestamp it falls back to cooldownSeconds, clamping negatives to zero.
            cooldownSeconds.toLong().coerceAtLeast(0L)
        }
    }
}

/*
 * Holds one rewarded-ad eligibility answer and derives a parsed refusal reason and a session-ready
 * check from it.
 */
package app.model

import java.util.Locale

internal data class RewardedAdEligibility(
    val eligible: Boolean,
    val reason: String?,
    val rewardBytes: Long,
    val remainingToday: Int,
    val remainingWeek: Int,
    val cooldownSeconds: Int,
    val nextEligibleAtEpochMillis: Long?,
    val rewardSessionId: String?,
    val ssvCustomData: String?,
    val product: String?,
    val entryPoints: List<String>,
    val lowTrafficThresholdRatio: Double,
    val adUnitId: String?,
    val sessionExpiresAtEpochMillis: Long?,
    val userId: String?
) {
    fun resolveReason(): EligibilityReason? {
        if (eligible) return null
        // The reason is trimmed and lowercased with Locale.ROOT, so case and surrounding spaces
        // don't affect matching. UNKNOWN is excluded from the search and returned when nothing
        // matches, including for a null reason.
        val wireName = reason?.trim()?.lowercase(Locale.ROOT)
        return EligibilityReason.entries.firstOrNull { it != EligibilityReason.UNKNOWN && it.wireName == wireName }
            ?: EligibilityReason.UNKNOWN
    }

    fun hasRewardSession(): Boolean {
        // A session counts only when the answer is eligible and both rewardSessionId and
        // ssvCustomData are non-blank.
        return eligible &&
            !rewardSessionId.isNullOrBlank() &&
            !ssvCustomData.isNullOrBlank()
    }
}

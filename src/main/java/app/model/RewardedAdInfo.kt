/*
 * Serializable rewarded-ad eligibility record: only eligible is required, entryPoints defaults to
 * empty and lowTrafficThresholdRatio to 0.2.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class RewardedAdInfo(
    val eligible: Boolean,
    val remainingToday: Int? = null,
    val remainingWeek: Int? = null,
    val cooldownSeconds: Int? = null,
    val lastGrantedAt: String? = null,
    val product: String? = null,
    val entryPoints: List<String> = emptyList(),
    val lowTrafficThresholdRatio: Double = 0.2,
    val adUnitId: String? = null,
    val rewardBytes: Long? = null,
    val nextEligibleAt: String? = null
) {
    /**
     * Empty companion object, so Kotlin extension functions can be declared on
     * RewardedAdInfo.Companion.
     */
    companion object
}

/*
 * Serializable rewarded-ad eligibility response: eligible must be present, numeric fields default
 * to zero, and every other field is optional and null when absent.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class RewardedAdEligibilityDto(
    val eligible: Boolean,
    val reason: String? = null,
    val rewardBytes: Long = 0L,
    val remainingToday: Int = 0,
    val remainingWeek: Int = 0,
    val cooldownSeconds: Int = 0,
    val nextEligibleAt: String? = null,
    val rewardSessionId: String? = null,
    val ssvCustomData: String? = null,
    val product: String? = null,
    val entryPoints: List<String>? = null,
    val lowTrafficThresholdRatio: Double? = null,
    val adUnitId: String? = null,
    val sessionExpiresAt: String? = null,
    val userId: String? = null,
)

/*
 * Holds a serializable snapshot of rewarded-ad eligibility and limits; every field except eligible
 * has a default, so decoded data may omit those fields.
 */
package com.elteto.core.model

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
    val lowTrafficThresholdRatio: Double = DEFAULT_LOW_TRAFFIC_THRESHOLD_RATIO,
    val adUnitId: String? = null,
    val rewardBytes: Long? = null,
    val nextEligibleAt: String? = null
) {
    companion object {
        /**
         * Fallback value for lowTrafficThresholdRatio when the decoded data leaves that field out.
         */
        const val DEFAULT_LOW_TRAFFIC_THRESHOLD_RATIO = 0.2
    }
}

/*
 * Holds rewarded-ad eligibility data that kotlinx.serialization maps to and from JSON.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Only eligible is required; any other absent key decodes to null. Snake_case names are used on
 * encode, and the four fields with JsonNames also accept camelCase keys on decode. Timestamps stay
 * unparsed strings.
 */
@Serializable
data class RewardedAdInfoDto(
    val eligible: Boolean,
    @SerialName("remaining_today") @JsonNames("remainingToday") val remainingToday: Int? = null,
    @SerialName("remaining_week") @JsonNames("remainingWeek") val remainingWeek: Int? = null,
    @SerialName("cooldown_seconds") @JsonNames("cooldownSeconds") val cooldownSeconds: Int? = null,
    @SerialName("last_granted_at") @JsonNames("lastGrantedAt") val lastGrantedAt: String? = null,
    val product: String? = null,
    @SerialName("entry_points") val entryPoints: List<String>? = null,
    @SerialName("low_traffic_threshold_ratio") val lowTrafficThresholdRatio: Double? = null,
    @SerialName("ad_unit_id") val adUnitId: String? = null,
    @SerialName("reward_bytes") val rewardBytes: Long? = null,
    @SerialName("next_eligible_at") val nextEligibleAt: String? = null,
)

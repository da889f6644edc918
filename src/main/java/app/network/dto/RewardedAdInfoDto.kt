/*
 * Decodes rewarded-ad eligibility, limits and ad settings sent by the server.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * eligible has no default, so a payload without it fails to decode. All other keys are optional
 * and become null, and timestamps stay as unparsed strings.
 */
@Serializable
data class RewardedAdInfoDto(
    val eligible: Boolean,
    @SerialName("remaining_today") val remainingToday: Int? = null,
    @SerialName("remaining_week") val remainingWeek: Int? = null,
    @SerialName("cooldown_seconds") val cooldownSeconds: Int? = null,
    @SerialName("last_granted_at") val lastGrantedAt: String? = null,
    val product: String? = null,
    @SerialName("entry_points") val entryPoints: List<String>? = null,
    @SerialName("low_traffic_threshold_ratio") val lowTrafficThresholdRatio: Double? = null,
    @SerialName("ad_unit_id") val adUnitId: String? = null,
    @SerialName("reward_bytes") val rewardBytes: Long? = null,
    @SerialName("next_eligible_at") val nextEligibleAt: String? = null,
)

/*
 * Holds a rewarded-ad eligibility payload decoded with kotlinx.serialization, with snake_case JSON
 * keys mapped to camelCase properties through SerialName, so the wire names stay fixed if a
 * property is renamed.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only eligible lacks a default, so decoding fails without it; any other absent key becomes 0 or
 * null, so a zero count may mean "not sent" rather than zero.
 */
@Serializable
data class RewardedAdEligibilityDto(
    val eligible: Boolean,
    val reason: String? = null,
    @SerialName("reward_bytes")          val rewardBytes: Long = 0L,
    @SerialName("remaining_today")       val remainingToday: Int = 0,
    @SerialName("remaining_week")        val remainingWeek: Int = 0,
    @SerialName("cooldown_seconds")      val cooldownSeconds: Int = 0,
    @SerialName("next_eligible_at")      val nextEligibleAt: String? = null,
    @SerialName("reward_session_id")     val rewardSessionId: String? = null,
    @SerialName("ssv_custom_data")       val ssvCustomData: String? = null,
    val product: String? = null,
    @SerialName("entry_points")          val entryPoints: List<String>? = null,
    @SerialName("low_traffic_threshold_ratio") val lowTrafficThresholdRatio: Double? = null,
    @SerialName("ad_unit_id")            val adUnitId: String? = null,
    @SerialName("session_expires_at")    val sessionExpiresAt: String? = null,
    @SerialName("user_id")               val userId: String? = null
)

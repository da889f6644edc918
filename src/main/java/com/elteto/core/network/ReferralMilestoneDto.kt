/*
 * Carries one referral milestone's count, reward days and claimed flag for kotlinx serialization.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized key reward_days maps to rewardDays; count and claimed keep their property names.
 */
@Serializable
data class ReferralMilestoneDto(
    val count: Int,
    @SerialName("reward_days") val rewardDays: Int,
    val claimed: Boolean,
)

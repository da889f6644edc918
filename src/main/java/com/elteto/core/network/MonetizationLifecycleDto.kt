package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DTO for the monetization lifecycle settings. All fields are optional. Pure DTO.
 */
@Serializable
data class MonetizationLifecycleDto(
    @SerialName("trial_reminder_day") val trialReminderDay: Int? = null,
    @SerialName("winback_days") val winbackDays: List<Int>? = null,
)

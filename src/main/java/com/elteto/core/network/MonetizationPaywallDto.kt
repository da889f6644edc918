/*
 * Paywall settings decoded by kotlinx.serialization; every field defaults to null, so an absent
 * JSON key leaves that setting unset.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MonetizationPaywallDto(
    val variant: String? = null,
    @SerialName("trial_toggle_default") val trialToggleDefault: Boolean? = null,
    @SerialName("show_weekly") val showWeekly: Boolean? = null,
    @SerialName("show_monthly_folded") val showMonthlyFolded: Boolean? = null,
    @SerialName("preselected_plan") val preselectedPlan: String? = null,
)

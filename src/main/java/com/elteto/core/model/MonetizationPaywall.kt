package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Paywall UI flags. All are optional and default to null or disabled.
 */
@Serializable
data class MonetizationPaywall(
    val variant: String? = null,
    val trialToggleDefault: Boolean = false,
    val showWeekly: Boolean = false,
    val showMonthlyFolded: Boolean = false,
    val preselectedPlan: String? = null,
)

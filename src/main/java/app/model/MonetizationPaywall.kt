/*
 * Serializable paywall display options; every field has a default, so an empty object decodes.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class MonetizationPaywall(
    val variant: String? = null,
    val trialToggleDefault: Boolean = false,
    val showWeekly: Boolean = false,
    val showMonthlyFolded: Boolean = false,
    val preselectedPlan: String? = null
)

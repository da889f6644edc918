/*
 * Serializable lifecycle schedule holding an optional trial reminder day and winback days, which
 * default to empty.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class MonetizationLifecycle(
    val trialReminderDay: Int? = null,
    val winbackDays: List<Int> = emptyList(),
)

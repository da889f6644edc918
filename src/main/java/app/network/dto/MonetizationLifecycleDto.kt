/*
 * Holds an optional trial reminder day and an optional list of winback days.
 */
package app.network.dto

@kotlinx.serialization.Serializable
data class MonetizationLifecycleDto(
    val trialReminderDay: Int? = null,
    val winbackDays: List<Int>? = null
)

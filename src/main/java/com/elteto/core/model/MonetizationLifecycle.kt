/*
 * Serializable lifecycle settings: an absent reminder day decodes as null, and absent win-back
 * days as an empty list.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MonetizationLifecycle(
    val trialReminderDay: Int? = null,
    val winbackDays: List<Int> = emptyList()
)

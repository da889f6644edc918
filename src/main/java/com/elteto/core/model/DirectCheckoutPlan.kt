/*
 * Checkout plan grouping its options; description, the two i18n maps and features default to empty
 * or null.
 */
package com.elteto.core.model

data class DirectCheckoutPlan(
    val id: String,
    val name: String,
    val durationDays: Int?,
    val options: List<DirectCheckoutOption>,
    val description: String = "",
    val nameI18n: Map<String, String>? = null,
    val descriptionI18n: Map<String, String>? = null,
    val features: List<String> = emptyList()
)

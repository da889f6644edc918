/*
 * Holds one plan as decoded by kotlinx.serialization, with snake_case JSON keys mapped onto
 * camelCase properties and absent keys taking their defaults.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only name and features are non-null: a missing name becomes "Free" and missing features an empty
 * list, while all other fields stay null when absent.
 */
@Serializable
data class PlanDto(
    val id: String? = null,
    val name: String = "Free",
    val duration: Int? = null,
    @SerialName("duration_days") val durationDays: Int? = null,
    val product: String? = null,
    @SerialName("apple_product_id") val appleProductId: String? = null,
    @SerialName("google_product_id") val googleProductId: String? = null,
    @SerialName("billing_period") val billingPeriod: String? = null,
    val preselected: Boolean? = null,
    @SerialName("name_i18n") val nameI18n: Map<String, String>? = null,
    @SerialName("description_i18n") val descriptionI18n: Map<String, String>? = null,
    val description: String? = null,
    val features: List<String> = emptyList()
)

/*
 * Holds one plan decoded from JSON by kotlinx.serialization, with two duration fields and both
 * plain and per-locale name and description.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to null, an empty list, or the name
 * "Free" instead of failing.
 */
@Serializable
data class DirectPlanDto(
    val id: String? = null,
    val name: String = "Free",
    val duration: Int? = null,
    @SerialName("duration_days") val durationDays: Int? = null,
    @SerialName("stripe_checkout_variants") val stripeCheckoutVariants: List<String> = emptyList(),
    @SerialName("stripe_checkout_options") val stripeCheckoutOptions: List<StripeCheckoutOptionDto> = emptyList(),
    @SerialName("name_i18n") val nameI18n: Map<String, String>? = null,
    @SerialName("description_i18n") val descriptionI18n: Map<String, String>? = null,
    val description: String? = null,
    val features: List<String> = emptyList(),
)

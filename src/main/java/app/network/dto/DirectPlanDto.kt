/*
 * Describes a plan as a serializable record. @SerialName maps the snake_case keys, name falls back
 * to "Free" and the list fields fall back to empty lists when their keys are absent. Every other
 * field falls back to null.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DirectPlanDto(
    val id: String? = null,
    val name: String = "Free",
    val duration: Int? = null,
    @SerialName("duration_days")
    val durationDays: Int? = null,
    @SerialName("stripe_checkout_variants")
    val stripeCheckoutVariants: List<String> = emptyList(),
    @SerialName("stripe_checkout_options")
    val stripeCheckoutOptions: List<StripeCheckoutOptionDto> = emptyList(),
    @SerialName("name_i18n")
    val nameI18n: Map<String, String>? = null,
    @SerialName("description_i18n")
    val descriptionI18n: Map<String, String>? = null,
    val description: String? = null,
    val features: List<String> = emptyList(),
    val preselected: Boolean? = null,
)

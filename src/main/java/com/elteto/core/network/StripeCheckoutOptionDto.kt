/*
 * Holds one checkout option decoded by kotlinx.serialization, with snake_case JSON keys mapped
 * onto camelCase properties.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys absent from the payload still decode.
 */
@Serializable
data class StripeCheckoutOptionDto(
    @SerialName("checkout_variant")
    val checkoutVariant: String? = null,
    @SerialName("unit_amount")
    val unitAmount: Long? = null,
    val currency: String? = null,
    @SerialName("billing_interval")
    val billingInterval: String? = null,
    @SerialName("interval_count")
    val intervalCount: Int? = null,
)

/*
 * Request body for a direct checkout, serialized with keys plan_id and checkout_variant.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DirectCheckoutSessionRequestDto(
    @SerialName("plan_id") val planId: String,
    @SerialName("checkout_variant") val checkoutVariant: String,
)

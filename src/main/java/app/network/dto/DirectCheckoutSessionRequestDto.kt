/*
 * Request body naming a plan and a checkout variant, both required.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class DirectCheckoutSessionRequestDto(
    val planId: String,
    val checkoutVariant: String,
)

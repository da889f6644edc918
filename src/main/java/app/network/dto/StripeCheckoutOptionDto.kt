/*
 * Checkout option whose fields all default to null, so missing pricing keys decode as null.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class StripeCheckoutOptionDto(
    val checkoutVariant: String? = null,
    val unitAmount: Long? = null,
    val currency: String? = null,
    val billingInterval: String? = null,
    val intervalCount: Int? = null,
)

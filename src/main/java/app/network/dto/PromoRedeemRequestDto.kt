/*
 * Request body with a single required code; decoding fails without it.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PromoRedeemRequestDto(
    val code: String,
)

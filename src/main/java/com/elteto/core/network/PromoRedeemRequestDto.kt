/*
 * Carries the promo code to redeem, serialized as one code field.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class PromoRedeemRequestDto(val code: String)

/*
 * Promo redemption reply: a required message, plus promo, grant and entitlement fields that
 * default to null when the JSON omits them.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class PromoRedeemResponseDto(
    val message: String,
    val promo: PromoGrantDto? = null,
    val grant: PromoGrantDto? = null,
    val entitlement: EntitlementSnapshotDto? = null,
)

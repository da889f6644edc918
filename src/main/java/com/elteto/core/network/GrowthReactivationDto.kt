/*
 * Serializable payload with an optional state, an offer list and a single offer, each defaulting
 * to null so missing fields still deserialize.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class GrowthReactivationDto(
    val state: String? = null,
    val offers: List<GrowthReactivationOfferDto>? = null,
    val offer: GrowthReactivationOfferDto? = null
)

/*
 * Serializable reactivation record whose state, offer list and single offer each default to null
 * when absent.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrowthReactivationDto(
    val state: String? = null,
    val offers: List<GrowthReactivationOfferDto>? = null,
    val offer: GrowthReactivationOfferDto? = null,
)

/*
 * Serializable request body naming the promo summary to consume; summaryId is required.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PromoSummaryConsumeRequestDto(
    val summaryId: String,
)

/*
 * Serializable request body carrying one summary identifier, sent under the JSON key summary_id.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PromoSummaryConsumeRequestDto(
    @SerialName("summary_id") val summaryId: String
)

/*
 * Promo status reply whose snake_case JSON keys map to an optional active promo and pending
 * summary, both null when absent.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PromoStatusResponseDto(
    @SerialName("active_promo") val activePromo: PromoActiveStateDto? = null,
    @SerialName("pending_summary") val pendingSummary: PromoPendingSummaryDto? = null,
)

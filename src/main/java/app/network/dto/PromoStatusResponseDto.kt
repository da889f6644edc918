/*
 * Serializable response holding two optional nested DTOs, each null when its key is absent.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
public data class PromoStatusResponseDto(
    val activePromo: PromoActiveStateDto? = null,
    val pendingSummary: PromoPendingSummaryDto? = null
)

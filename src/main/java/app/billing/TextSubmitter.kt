/*
 * Consumes a promo summary by its trimmed id. A blank id returns before any network call is made.
 */
package app.billing

import app.network.dto.PromoSummaryConsumeRequestDto

class TextSubmitter(
    private val text: String,
    private val service: RemoteSource,
) {
    suspend fun submit() {
        val summaryId = text.trim()
        if (summaryId.isEmpty()) return
        service.api.consumePromoSummary(PromoSummaryConsumeRequestDto(summaryId = summaryId))
    }
}

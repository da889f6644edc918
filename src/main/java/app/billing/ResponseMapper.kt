/*
 * Fetches promo status and copies its active promo and pending summary into domain types, one
 * field at a time.
 */
package app.billing

import app.model.PromoActiveState
import app.model.PromoPendingSummary
import app.model.PromoStatus

class ResponseMapper(
    private val repository: RemoteSource,
) {
    /**
     * Each part stays null when the response omits it, so a user with no promo gets a status with
     * both fields null. There is no error and no default values.
     */
    suspend fun map(): PromoStatus {
        val dto = repository.api.getPromoStatus()
        return PromoStatus(
            activePromo = dto.activePromo?.let {
                PromoActiveState(
                    planName = it.planName,
                    durationDays = it.durationDays,
                    activatedAt = it.activatedAt,
                    expiresAt = it.expiresAt,
                )
            },
            pendingSummary = dto.pendingSummary?.let {
                PromoPendingSummary(
                    id = it.id,
                    durationDays = it.durationDays,
                    expiredAt = it.expiredAt,
                    trafficUsedDuring = it.trafficUsedDuring,
                    serversUsedCount = it.serversUsedCount,
                )
            },
        )
    }
}

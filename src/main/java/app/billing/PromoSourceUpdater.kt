/*
 * Recomputes the promo fields from the optional PromoActiveState and writes them to
 * appPreferencesStore. It reads the stored promo source and server name once before writing. A
 * stored BACKEND_PLAN source is never replaced, and the server name is written back as read.
 */
package app.billing

import app.model.PremiumAccessSource
import app.model.PromoActiveState
import app.model.resolvePromoState
import kotlinx.coroutines.flow.first

internal class PromoSourceUpdater(
    private val promoContext: PromoActiveState?,
    private val host: SubscriptionRepository,
) {
    suspend fun update() {
        val promoUpdate = resolvePromoState(
            currentPromoActive = promoContext != null,
            currentPromoExpiresAt = promoContext?.expiresAt,
            activePromoAccessSource = PremiumAccessSource.ACTIVE_PROMO,
        )
        val currentSource = host.appPreferencesStore.promoSourceFlow.first()
        val currentServerName = host.appPreferencesStore.serverNameFlow.first()
        // NONE is mapped to null, so it falls through to the else branch below.
        val promoSource = promoUpdate.premiumAccessSource.takeIf { source -> source != PremiumAccessSource.NONE }
        // Precedence runs from a stored BACKEND_PLAN, to a resolved BACKEND_PLAN, to ACTIVE_PROMO.
        // Anything else stores null.
        val sourceToStore = when {
            currentSource == PremiumAccessSource.BACKEND_PLAN -> PremiumAccessSource.BACKEND_PLAN
            promoSource == PremiumAccessSource.BACKEND_PLAN -> PremiumAccessSource.BACKEND_PLAN
            promoSource == PremiumAccessSource.ACTIVE_PROMO -> PremiumAccessSource.ACTIVE_PROMO
            else -> null
        }
        // promoDays is always written as null by this call.
        host.appPreferencesStore.saveEntry(
            promoActive = promoUpdate.promoActive,
            promoExpiresAt = promoUpdate.promoExpiresAt,
            promoSource = sourceToStore,
            serverName = currentServerName,
            promoDays = null,
        )
    }
}

/*
 * Syncs a fetched profile into the app preference store. It first attempts a channel bind, whose
 * failure is swallowed. Next it applies the plan name through TrimmedValueApplier on the store's
 * dispatcher. It then resolves the promo presentation and saves promo, access-source, plan-expiry
 * and lifetime fields in one entry.
 */
package app.billing

import app.model.PremiumAccessSource
import app.model.ProfileInfo
import app.model.RouteHelper
import app.storage.TrimmedValueApplier
import kotlinx.coroutines.withContext

internal class SessionSyncJob(
    private val owner: SubscriptionRepository,
    private val request: ProfileInfo,
) {
    suspend fun run() {
        val owner = owner
        // Binding failures are ignored; the sync continues either way.
        owner.runCatching { bindChannel(request.id) }
        val store = owner.appPreferencesStore
        val catalogId = request.planName

        // The catalog id is applied before saveEntry runs, on the store's own dispatcher.
        withContext(store.dispatcher, TrimmedValueApplier(store, catalogId))

        val presentation = RouteHelper.resolvePromoState(
            hasPromoActive = request.hasActivePromo,
            promoExpiresAt = request.promoExpiresAt,
            premiumAccessSource = request.premiumAccessSource
        )
        // A BACKEND_PLAN source from the request always wins. Otherwise the resolved
        // presentation's source is used, and NONE is stored as null.
        val premiumAccessSource = request.premiumAccessSource.takeIf { it == PremiumAccessSource.BACKEND_PLAN }
            ?: presentation.premiumAccessSource.takeIf { it != PremiumAccessSource.NONE }

        store.saveEntry(
            hasPromoActive = presentation.hasActivePromo,
            promoExpiresAt = presentation.promoExpiresAt,
            premiumAccessSource = premiumAccessSource,
            planExpiresAt = request.planExpiresAt,
            isLifetime = request.isLifetime
        )
    }
}

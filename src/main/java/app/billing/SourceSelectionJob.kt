/*
 * Reads the stored values with Flow.first(), which takes the current value and then stops
 * collecting, and makes one saveEntry call after all the reads.
 */
package app.billing

import app.model.EntitlementSnapshot
import app.model.PremiumAccessSource
import app.model.RouteHelper
import kotlinx.coroutines.flow.first

// ═══════════════════════════════════════════════════════════════════════════
//  源统一器 —— 按优先级 BACKEND_PLAN（已存的当前源或新算出的源）> ACTIVE_PROMO
//  选出生效源，连同推广状态与从存储读出的值一起写入存储。
// ═══════════════════════════════════════════════════════════════════════════
internal class SourceSelectionJob(
    private val request: EntitlementSnapshot,
    private val repo: SubscriptionRepository,
) {
    suspend fun run() {
        val promoState = RouteHelper.resolvePromoState(
            request.hasActivePromo, request.promoExpiresAt, request.premiumAccessSource)
        val store = repo.appPreferencesStore
        val currentSource = store.sourceFlow.first()
        // NONE becomes null here, so it can never be chosen as the effective source.
        val incomingSource = promoState.premiumAccessSource.takeIf { it != PremiumAccessSource.NONE }
        // The value read from serverFlow is written back as entitlementSyncState.
        val deviceId = store.serverFlow.first()

        // For example, a stored BACKEND_PLAN with an incoming ACTIVE_PROMO gives BACKEND_PLAN. A
        // stored ACTIVE_PROMO with an incoming NONE gives null.
        val effectiveSource = when {
            currentSource == PremiumAccessSource.BACKEND_PLAN ||
                incomingSource == PremiumAccessSource.BACKEND_PLAN -> PremiumAccessSource.BACKEND_PLAN
            incomingSource == PremiumAccessSource.ACTIVE_PROMO -> PremiumAccessSource.ACTIVE_PROMO
            else -> null
        }

        // Every run writes lastEntitlementSyncedAt as null.
        store.saveEntry(
            hasActivePromo = promoState.hasActivePromo,
            promoExpiresAt = promoState.promoExpiresAt,
            premiumAccessSource = effectiveSource,
            entitlementSyncState = deviceId,
            lastEntitlementSyncedAt = null)
    }
}

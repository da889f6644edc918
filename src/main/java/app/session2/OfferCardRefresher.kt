/*
 * Refreshes the account-card reactivation offer when the feature is allowed and the request is
 * still current. It shows and saves the first valid offer, resets the claim when no valid offer
 * exists, or clears an idle account-card offer when the status lookup failed.
 */
package app.session2

import java.util.concurrent.CancellationException

class OfferCardRefresher(
    private val store: GrowthViewModel,
    private val sessionId: Long,
    private val source: ReactivationAuthority
) {
    suspend fun refresh() {
        // A failing feature check counts as disabled.
        val enabled = runCatching { store.featureAllowed() }.getOrDefault(false)
        if (!enabled) return

        // cancellation propagates, any other failure counts as no status
        val status = runCatching { store.foregroundStatus() }
            .onFailure { if (it is CancellationException) throw it }
            .getOrNull()
        // Checked after the suspending status call, so a result for a request that is no longer
        // current is discarded.
        if (!GrowthViewModel.isCurrentRequest(store, sessionId, source)) return

        val currentReactivation = store.attemptStore
        val stateHolder = store.stateHolder

        if (status == null) {
            val current = stateHolder.value
            if (current.entrySource != EntrySource.ACCOUNT_CARD) return
            // A claim in progress, or any other claim status, is left untouched.
            if (current.claimStatus != ClaimStatus.OFFER_READY || current.isClaiming) return
            stateHolder.value = ReactivationUiState()
            currentReactivation.saveAttempt(null)
            return
        }

        val offer = OfferUtils.validOffers(status).firstOrNull()
        if (offer == null) {
            store.resetClaim()
            return
        }

        val attempt = ReactivationAttempt(offer.id, EntrySource.ACCOUNT_CARD, ClaimStatus.OFFER_READY, false, source)
        stateHolder.value = OfferUtils.copyWith(attempt, offer, null, false)
        currentReactivation.saveAttempt(OfferUtils.serializeOffer(attempt))
    }
}

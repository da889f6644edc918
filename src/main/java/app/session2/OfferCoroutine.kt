/*
 * Resolves one reactivation offer for a request and publishes the outcome on the lifecycle's state
 * holder. It first checks that the feature is allowed, then refreshes status and looks up the
 * offer whose id matches target, and on success publishes an OFFER_READY state, tracks the event,
 * and persists the serialized attempt. Results are dropped whenever isCurrentRequest reports that
 * the request is no longer current.
 */
package app.session2

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.offerCoroutine(
    lifecycle: ReactivationLifecycle,
    requestId: Long,
    authority: ReactivationAuthority,
    offerState: ReactivationAttempt,
    autoConnect: Boolean,
    target: ReactivationAttempt,
) {
    try {
        // A check that throws counts as not allowed.
        if (!runCatching { lifecycle.featureAllowed() }.getOrElse { false }) {
            if (lifecycle.isCurrentRequest(requestId, authority)) {
                lifecycle.setUnavailable(ErrorReason.FORBIDDEN)
            }
            return
        }

        val status = lifecycle.refreshStatus()
        // refreshStatus can suspend while a newer request takes over, so a stale result is
        // discarded here.
        if (!lifecycle.isCurrentRequest(requestId, authority)) return

        val offer =
            OfferUtils.validOffers(status).firstOrNull { it.id == target.offerId }
                ?: run {
                    lifecycle.setUnavailable(ErrorReason.OFFER_UNAVAILABLE)
                    return
                }
        // The persisted value below is serialized from this copy, not from uiState with the offer
        // attached.
        val resolved = offerState.copy(stage = ClaimStatus.OFFER_READY)
        val uiState = OfferUtils.copyWith(
            resolved,
            offer = offer,
            autoConnectRequested = autoConnect,
        )
        lifecycle.stateHolder.value = uiState
        lifecycle.analytics.track(
            ReactivationEventRecord(
                ClaimEvent.OFFER_RESOLVED,
                target.entrySource,
                ClaimStatus.OFFER_READY,
                RetryPolicy.READY,
                autoRecovery = autoConnect,
            ),
        )
        lifecycle.attemptStore.setLanguage(OfferUtils.serializeOffer(resolved))
    } catch (e: CancellationException) {
        // Rethrowing lets coroutine cancellation propagate instead of being recorded as an error.
        throw e
    } catch (e: Throwable) {
        // Any other failure leaves the attempt in a retryable error state.
        if (!lifecycle.isCurrentRequest(requestId, authority)) return
        // Publishes a RECOVERABLE_ERROR with NETWORK_OR_SERVER and persists it the same way as
        // success.
        val failed = offerState.copy(stage = ClaimStatus.RECOVERABLE_ERROR)
        lifecycle.stateHolder.value = OfferUtils.copyWith(
            failed,
            reason = ErrorReason.NETWORK_OR_SERVER,
            autoConnectRequested = autoConnect,
        )
        lifecycle.attemptStore.setLanguage(OfferUtils.serializeOffer(failed))
    }
}

package com.elteto.app

import com.elteto.core.model.SessionState
import com.elteto.core.model.SubscriptionState
import com.elteto.core.model.didPromoAccessExpire
import com.elteto.core.model.TrafficSyncState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Runs the direct-conversion policy on a traffic-state update: the stored frequency state is
 * evaluated against the state's authoritative traffic and stored back, the selected surface
 * becomes Home's conversion card, and the notifier posts the traffic warning where it applies.
 * The read-evaluate-store runs under one lock, so a surface is presented once.
 */
internal suspend fun ConnectionSessionCoordinator.syncDirectConversionLifecycle(
    trafficState: TrafficSyncState,
    freeQuotaHidden: Boolean,
) {
    val principalId = when (val session = currentSessionState) {
        is SessionState.Authenticated -> "user:${session.userId}"
        is SessionState.Guest -> "guest:${session.deviceId}"
        SessionState.LoggedOut -> return
    }
    val preferences = dependencies.appPreferencesStore
    val promoExpired = promoExpiredMarker.also { promoExpiredMarker = null }
    val source = directConversionLock.withLock {
        val stored = decodeDirectConversionFrequencyState(preferences.directConversionFrequencyState.first())
        val evaluation = evaluateDirectConversionLifecycle(
            state = stored,
            principalId = principalId,
            authoritativeTrafficUsed = trafficState.cachedTrafficUsed,
            authoritativeTrafficLimit = trafficState.cachedTrafficLimit ?: 0L,
            authoritativeQuotaCycleId = trafficState.cachedQuotaCycleId,
            trafficIsUnlimited = trafficState.cachedTrafficIsUnlimited,
            trafficIsExhausted = trafficState.isTrafficExhausted,
            trafficStateVersion = trafficState.cachedTrafficStateVersion,
            upgradePromptRequired = trafficState.authoritativeNetworkAccess.upgradePromptRequired,
            hasPremiumAccess = dependencies.subscriptionRepository.subscriptionState.first().hasPremiumAccess,
            firstConnectionPending = hasValidatedConnectedSession,
            paymentFlowActive = dependencies.directPurchaseFlowActive(),
            reactivationFlowActive = dependencies.reactivationFlowActive(),
            freeQuotaHidden = freeQuotaHidden,
            promoExpiredMarker = promoExpired,
        )
        if (evaluation.frequencyState != stored) {
            // DataStore runs an edit in the caller's context; this one stays off the main thread.
            withContext(Dispatchers.IO) {
                preferences.setDirectConversionFrequencyState(encodeDirectConversionFrequencyState(evaluation.frequencyState))
            }
        }
        evaluation.entrySource
    } ?: return
    mutableUiState.update { it.copy(directConversionEntrySource = source) }
    dependencies.directTrafficWarningNotifier.showIfAuthorized(source)
}

/**
 * A change of the subscription: Premium arriving clears Home's conversion card; a promo that ends
 * in no access, for a signed-in principal with no paywall pending, opens the promo-expired sheet
 * and hands its expiry to the conversion policy as the promo-expired marker.
 */
internal suspend fun ConnectionSessionCoordinator.onSubscriptionChanged(previous: SubscriptionState, next: SubscriptionState) {
    if (shouldClearConversionPromptsOnPremium(previous.hasPremiumAccess, next.hasPremiumAccess)) {
        mutableUiState.update { it.copy(directConversionEntrySource = null) }
    }
    if (currentSessionState != SessionState.LoggedOut &&
        !mutableUiState.value.showTrafficPaywall &&
        didPromoAccessExpire(previous, next)
    ) {
        showTrafficPaywall(TrafficPaywallEntryPoint.PROMO_EXPIRED)
        promoExpiredMarker = previous.cachedPromoExpiresAt
        syncTrafficExhaustionPresentation()
    }
}

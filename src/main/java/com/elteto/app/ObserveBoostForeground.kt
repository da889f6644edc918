package com.elteto.app

import com.elteto.core.model.SessionState

/**
 * Reports the Boost fallback unless the session is logged out, then observes heavy traffic for the
 * connection key captured at dispatch time.
 */
internal suspend fun ConnectionSessionCoordinator.observeBoostForeground(
    boost: BoostCoordinator,
) {
    if (currentSessionState != SessionState.LoggedOut) {
        consumeBoostFallbackAndReport(boost)
    }
    // Captured once, so the lambda below can tell when the live key moves on; a null key makes
    // that check always false.
    val foregroundConnectionKey = heavyTrafficConnectionKey()
    boost.observeHeavyTraffic(
        foregroundConnectionKey = foregroundConnectionKey,
        traffic = currentTraffic,
        triggers = dependencies.monetization()?.triggers,
        currentConnectionKey = {
            foregroundConnectionKey != null && foregroundConnectionKey == heavyTrafficConnectionKey()
        },
    )
}

/**
 * The VPN service left the lease of a boost connection while the app was away: the connection it
 * ended is staged as a pending disconnect report before the service's record goes, then sent to the
 * backend.
 */
internal suspend fun ConnectionSessionCoordinator.consumeBoostFallbackAndReport(boost: BoostCoordinator) {
    val event = boost.consumeFallback(stage = { stagePendingDisconnectTracked(it) }) ?: return
    debugLog("boost fallback lease=${event.leaseId} node=${event.fallbackNodeId} succeeded=${event.succeeded}")
    event.endedConnection?.let { syncDisconnectReport(it) }
}

/** The backend connection of the validated live tunnel, or null. */
internal fun ConnectionSessionCoordinator.heavyTrafficConnectionKey(): String? =
    activeBackendConnection?.takeIf { hasValidatedConnectedSession }?.connectionId

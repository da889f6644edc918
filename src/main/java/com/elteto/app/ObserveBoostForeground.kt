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

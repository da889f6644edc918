/*
 * Assembles boost refresh readiness from config, session and idle state, using the flag pair
 * whenever config gives no value.
 */
package com.elteto.app

import com.elteto.core.model.AppConfig
import com.elteto.core.model.SessionState

private class BoostRefreshReadinessBuilder : suspend (AppConfig?, Pair<Boolean, Boolean>, SessionState, Boolean) -> BoostRefreshReadiness {
    override suspend fun invoke(config: AppConfig?, flags: Pair<Boolean, Boolean>, session: SessionState, isIdle: Boolean) = BoostRefreshReadiness(
        when (session) { is SessionState.Authenticated -> "user:${session.userId}"; is SessionState.Guest -> "guest:${session.jwt.hashCode()}"; SessionState.LoggedOut -> null },
        config?.boostEnabled ?: flags.first, config?.boostRewardedAdsEnabled ?: flags.second, isIdle,
    )
}

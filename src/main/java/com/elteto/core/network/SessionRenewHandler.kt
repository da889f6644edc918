package com.elteto.core.network

/**
 * Renews the session captured in [requestSession] and reports the outcome.
 */
interface SessionRenewHandler {
    /**
     * Suspending, so this must be called from a coroutine or another suspend function.
     */
    suspend fun renew(requestSession: RequestSessionSnapshot): SessionRenewOutcome
}

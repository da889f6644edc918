/*
 * Hands an unauthorized request's session snapshot, plus the cleanup, after-clear and failure
 * hooks, to the session repository's clearIfCurrent.
 */
package com.elteto.core.auth

import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.UnauthorizedHandler

class DefaultUnauthorizedHandler(
    private val sessionRepository: DefaultSessionRepository,
    private val cleanup: suspend (RequestSessionSnapshot) -> Unit,
    private val afterClear: suspend () -> Unit = {},
    private val onFailure: suspend () -> Unit = {},
) : UnauthorizedHandler {
    override suspend fun onUnauthorized(requestSession: RequestSessionSnapshot) {
        // The cleanup lambda binds the same snapshot, so the repository can run it without
        // arguments.
        sessionRepository.clearIfCurrent(requestSession, { cleanup(requestSession) }, afterClear, onFailure)
    }
}

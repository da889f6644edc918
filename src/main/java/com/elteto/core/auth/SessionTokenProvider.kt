/*
 * Turns the repository's current session into the snapshot that network code uses for requests,
 * and also exposes the token on its own for auth headers. Each call reads sessionState.value
 * synchronously, so neither method suspends.
 */
package com.elteto.core.auth

import com.elteto.core.model.SessionState
import com.elteto.core.network.AuthHeaderProvider
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionSnapshotProvider
import com.elteto.core.network.RequestSessionType

class SessionTokenProvider(
    private val sessionRepository: SessionRepository
) : AuthHeaderProvider, RequestSessionSnapshotProvider {
    /**
     * Built from currentSessionSnapshot, so the header token follows the same mapping as the
     * snapshot.
     */
    override fun currentToken(): String? = currentSessionSnapshot().token

    /**
     * The fourth argument is positional: deviceId for guests and userId for authenticated sessions
     * fill the same parameter.
     */
    override fun currentSessionSnapshot(): RequestSessionSnapshot {
        return when (val sessionState = sessionRepository.sessionState.value) {
            // Only the type is passed here; the token and the other fields keep the constructor's
            // defaults.
            SessionState.LoggedOut -> RequestSessionSnapshot(type = RequestSessionType.LOGGED_OUT)
            is SessionState.Guest -> RequestSessionSnapshot(
                type = RequestSessionType.GUEST,
                token = sessionState.jwt,
                authGeneration = sessionState.authGeneration,
                sessionState.deviceId
            )

            is SessionState.Authenticated -> RequestSessionSnapshot(
                type = RequestSessionType.AUTHENTICATED,
                token = sessionState.jwt,
                authGeneration = sessionState.authGeneration,
                sessionState.userId
            )
        }
    }
}

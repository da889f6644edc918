/*
 * Contract for storing and exposing the current session. sessionState is a StateFlow, so callers
 * can read the current value synchronously without suspending.
 */
package com.elteto.core.auth

import com.elteto.core.model.SessionState
import kotlinx.coroutines.flow.StateFlow

interface SessionRepository {
    val sessionState: StateFlow<SessionState>

    val isReady: Boolean

    suspend fun restore()

    /**
     * Defaults to 15 000 ms, which is 15 seconds.
     */
    suspend fun waitUntilReady(timeoutMillis: Long = 15_000): Boolean

    suspend fun saveGuest(
        jwt: String,
        deviceId: String,
        serverDeviceId: String? = null
    )

    suspend fun saveAuthenticated(
        jwt: String,
        userId: String,
        email: String,
        serverDeviceId: String? = null
    )

    suspend fun clear()
}

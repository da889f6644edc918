/*
 * Holds the current login session both in memory, as a StateFlow, and in a SessionStore, and runs
 * every change to it under one mutex. restore loads the stored session, first rewriting a stored
 * guest session's device id if needed. The save, renew and clear paths write the store before they
 * publish the new state. The save and clear paths go through replaceSession, which wraps the work
 * in the before and after hooks. Each new guest or authenticated session gets an auth generation
 * above any restored or issued so far, while a token renewal keeps its generation.
 */
package com.elteto.core.auth

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.SessionState
import com.elteto.core.model.StoredSession
import com.elteto.core.model.StoredSessionType
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionType
import com.elteto.core.network.isSameAuthorityGeneration
import com.elteto.core.storage.SessionStore
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class DefaultSessionRepository(
    private val sessionStore: SessionStore,
    private val deviceIdProvider: DeviceIdProvider? = null,
    private val dispatchers: AppDispatchers = AppDispatchers(),
    private val beforeSessionReplacement: suspend () -> Unit = {},
    private val afterSessionReplacement: suspend () -> Unit = {},
) : SessionRepository {

    // Starts as LoggedOut, so isReady stays false until restore or a save publishes a
    // non-LoggedOut state.
    private val mutableSessionState = MutableStateFlow<SessionState>(SessionState.LoggedOut)
    private val mutationMutex = Mutex()
    // Highest generation ever restored or issued, read and written only under mutationMutex. It is
    // kept apart from the state because clearing resets the state to LoggedOut, and this keeps the
    // next session from reusing an earlier number.
    private var lastAuthGeneration = 0L

    override val sessionState: StateFlow<SessionState> = mutableSessionState.asStateFlow()

    // A restore that finds no session, or only a blank token, also leaves LoggedOut, so readiness
    // then stays false.
    override val isReady: Boolean
        get() = mutableSessionState.value != SessionState.LoggedOut

    override suspend fun restore() {
        mutationMutex.withLock {
            val storedSession = withContext(dispatchers.io) {
                // Only the first emission is taken. A flow that completes without emitting gives
                // null, which is treated as no session.
                sessionStore.session.firstOrNull()
            }
            val migratedSession = withContext(dispatchers.io) {
                migrateGuestSessionDeviceIdIfNeeded(storedSession)
            }
            // Lifts the counter to the restored generation so the next save issues a higher one.
            // For example, with a counter of 0 and a restored generation of 7, the counter becomes
            // 7 and the next save issues 8.
            lastAuthGeneration = maxOf(lastAuthGeneration, migratedSession?.authGeneration ?: 0L)
            val restoredState = migratedSession?.toSessionState() ?: SessionState.LoggedOut
            mutableSessionState.value = restoredState
        }
    }

    override suspend fun saveGuest(
        jwt: String,
        deviceId: String,
        serverDeviceId: String?,
    ) {
        mutationMutex.withLock {
            replaceSession {
                // A non-blank id from the provider wins. The caller's deviceId is used only when
                // there is no provider or it returns null or blank.
                val authoritativeDeviceId = canonicalDeviceIdOrNull() ?: deviceId
                // Must run before the state is overwritten below, since nextAuthGeneration reads
                // the current state.
                val authGeneration = nextAuthGeneration()
                val session = StoredSession(
                    type = StoredSessionType.GUEST,
                    jwt = jwt,
                    deviceId = authoritativeDeviceId,
                    serverDeviceId = serverDeviceId,
                    authGeneration = authGeneration,
                )
                // The store is written before the state is published. If the save throws, the old
                // state stays visible, and replaceSession still runs the after-hook.
                sessionStore.save(session)
                mutableSessionState.value = SessionState.Guest(
                    jwt = jwt,
                    deviceId = authoritativeDeviceId,
                    serverDeviceId = serverDeviceId,
                    authGeneration = authGeneration,
                )
            }
        }
    }

    override suspend fun saveAuthenticated(
        jwt: String,
        userId: String,
        email: String,
        serverDeviceId: String?,
    ) {
        mutationMutex.withLock {
            replaceSession {
                val authGeneration = nextAuthGeneration()
                val session = StoredSession(
                    type = StoredSessionType.AUTHENTICATED,
                    jwt = jwt,
                    userId = userId,
                    email = email,
                    serverDeviceId = serverDeviceId,
                    authGeneration = authGeneration,
                )
                sessionStore.save(session)
                mutableSessionState.value = SessionState.Authenticated(
                    jwt = jwt,
                    userId = userId,
                    email = email,
                    serverDeviceId = serverDeviceId,
                    authGeneration = authGeneration,
                )
            }
        }
    }

    suspend fun renewAuthenticatedToken(
        expectedToken: String,
        jwt: String,
        serverDeviceId: String?,
    ): String? {
        return mutationMutex.withLock {
            // Only an authenticated session can be renewed. A guest or logged-out state returns
            // null and writes nothing.
            val currentState = mutableSessionState.value as? SessionState.Authenticated
                ?: return@withLock null

            // Another caller already replaced the token; hand back the current one instead.
            if (currentState.jwt != expectedToken) {
                // A blank current token is reported as null, not as an empty string.
                return@withLock currentState.jwt.takeIf(String::isNotBlank)
            }

            // userId, email and authGeneration are carried over, and a null serverDeviceId keeps
            // the previous one. Renewal does not go through replaceSession, so the replacement
            // hooks do not run.
            val renewedState = currentState.copy(
                jwt = jwt,
                serverDeviceId = serverDeviceId ?: currentState.serverDeviceId,
            )
            val session = StoredSession(
                type = StoredSessionType.AUTHENTICATED,
                jwt = renewedState.jwt,
                userId = renewedState.userId,
                email = renewedState.email,
                serverDeviceId = renewedState.serverDeviceId,
                authGeneration = renewedState.authGeneration,
            )
            sessionStore.save(session)
            mutableSessionState.value = renewedState
            renewedState.jwt
        }
    }

    override suspend fun clear() {
        mutationMutex.withLock {
            replaceSession {
                sessionStore.clear()
                mutableSessionState.value = SessionState.LoggedOut
            }
        }
    }

    suspend fun clearIfCurrent(
        expected: RequestSessionSnapshot,
        beforeClear: suspend () -> Unit,
        afterClear: suspend () -> Unit = {},
        onFailure: suspend () -> Unit = {},
    ): Boolean {
        return mutationMutex.withLock {
            val current = SessionTokenProvider(this).currentSessionSnapshot()
            // A snapshot taken while logged out, one from another generation, or one with a
            // different token returns false without running any hook.
            if (expected.type == RequestSessionType.LOGGED_OUT) {
                return@withLock false
            }
            if (!expected.isSameAuthorityGeneration(current)) {
                return@withLock false
            }
            if (expected.token != current.token) {
                return@withLock false
            }

            // beforeClear runs while the call can still be cancelled. After that, the store clear,
            // the LoggedOut state and afterClear run under NonCancellable, so caller cancellation
            // cannot cut them short, though a thrown exception still can.
            try {
                beforeClear()
                withContext(NonCancellable) {
                    replaceSession {
                        sessionStore.clear()
                        mutableSessionState.value = SessionState.LoggedOut
                        afterClear()
                    }
                }
                true
            } catch (throwable: Throwable) {
                // Any failure, including cancellation raised in beforeClear, runs onFailure
                // without cancellation. A failure inside onFailure is attached as suppressed, and
                // the original throwable is rethrown.
                try {
                    withContext(NonCancellable) {
                        onFailure()
                    }
                } catch (cleanupThrowable: Throwable) {
                    throwable.addSuppressed(cleanupThrowable)
                }
                throw throwable
            }
        }
    }

    // The after-hook always runs, even when the replacement fails or is cancelled.
    private suspend fun replaceSession(action: suspend () -> Unit) {
        try {
            beforeSessionReplacement()
            action()
        } finally {
            // NonCancellable lets the after-hook suspend even when the caller has already been
            // cancelled.
            withContext(NonCancellable) {
                afterSessionReplacement()
            }
        }
    }

    // Polls the state every 100 ms instead of collecting the flow. A zero or negative timeout
    // makes withTimeoutOrNull return null at once, so the result is false unless already ready.
    override suspend fun waitUntilReady(timeoutMillis: Long): Boolean {
        if (isReady) return true
        return withTimeoutOrNull(timeoutMillis) {
            while (!isReady) {
                delay(100L)
            }
            true
        } ?: false

    }

    // Must be read before mutableSessionState is overwritten. Guest at 3 becomes 4. After a clear,
    // the next session continues above the highest generation issued so far.
    private fun nextAuthGeneration(): Long {
        val currentGeneration = when (val currentState = mutableSessionState.value) {
            SessionState.LoggedOut -> 0L
            is SessionState.Guest -> currentState.authGeneration
            is SessionState.Authenticated -> currentState.authGeneration
        }
        // After a clear, the state reads 0. With the counter at 5, the next session therefore gets
        // max(5, 0) + 1 = 6.
        lastAuthGeneration = maxOf(lastAuthGeneration, currentGeneration) + 1L
        return lastAuthGeneration
    }

    // Rewrites a stored guest session so its device id matches the provider's current one.
    private suspend fun migrateGuestSessionDeviceIdIfNeeded(session: StoredSession?): StoredSession? {
        // With no usable provider id, a null or non-guest session, or an id that already matches,
        // the input is returned unchanged and nothing is written.
        val authoritativeDeviceId = canonicalDeviceIdOrNull() ?: return session
        val guestSession = session?.takeIf { it.type == StoredSessionType.GUEST } ?: return session
        if (guestSession.deviceId == authoritativeDeviceId) {
            return session
        }

        val updatedSession = guestSession.copy(deviceId = authoritativeDeviceId)
        // Saved right away so the store agrees with the state that restore is about to publish.
        sessionStore.save(updatedSession)
        return updatedSession
    }

    private fun canonicalDeviceIdOrNull(): String? {
        return deviceIdProvider
            ?.currentDeviceId()
            ?.takeIf(String::isNotBlank)
    }

    private fun StoredSession.toSessionState(): SessionState {
        // A blank token means logged out, whatever the stored type.
        if (jwt.isBlank()) return SessionState.LoggedOut
        return when (type) {
            // A missing device id becomes an empty string, and userId and email are handled the
            // same way below.
            StoredSessionType.GUEST -> SessionState.Guest(
                jwt = jwt,
                deviceId = deviceId.orEmpty(),
                serverDeviceId = serverDeviceId,
                authGeneration = authGeneration,
            )

            StoredSessionType.AUTHENTICATED -> SessionState.Authenticated(
                jwt = jwt,
                userId = userId.orEmpty(),
                email = email.orEmpty(),
                serverDeviceId = serverDeviceId,
                authGeneration = authGeneration,
            )
        }
    }
}

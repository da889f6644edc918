/*
 * AuthManager keeps the current account as a StateFlow that starts logged out. Every method that
 * changes it holds one mutex, hands a StoredSession to api.persist first and publishes the
 * matching state only after that call returns. saveSession and updateSession also run inside
 * runWithRecovery, so the onRefresh job runs before the write and the callback job runs after it.
 * fetchAndApply rebuilds the state from what api.load returns, while awaitReady lets callers wait,
 * without the lock, until any session appears.
 */
package app.auth

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import net.alletec.AppDispatchers
import app.network.dto.ErrorUtils
import app.network.dto.RequestSessionSnapshot
import app.network.dto.SessionStatus
import app.model.AccountSource
import app.model.Authenticated
import app.model.Guest
import app.model.LoggedOutState
import app.model.SessionType
import app.model.StoredSession
import app.session2.RefreshJob
import app.session2.SessionStarter2
import app.session2.StoreCleanupJob
import app.session2.TaggedHolder
import app.session2.TunnelRefreshJob

/**
 * Single authority for session lifecycle.
 */
class AuthManager(
    private val api: TaggedHolder,
    private val config: DeviceIdProvider,
    private val dispatchers: AppDispatchers,
    private val onRefresh: StoreCleanupJob,
    private val callback: RefreshJob,
) {
    /**
     * Stays LoggedOutState until fetchAndApply, saveSession or updateSession sets a session.
     */
    private val _state = MutableStateFlow<AccountSource>(LoggedOutState)
    val state: StateFlow<AccountSource> = _state.asStateFlow()

    private val mutex = Mutex()

    /**
     * Only saveSession and updateSession take a new generation. For example, a Guest at generation
     * 4 gives 5, and logged out gives 1. promoteGuest and refreshSession keep the existing
     * generation.
     */
    private fun nextVersion(): Long = when (val s = _state.value) {
        LoggedOutState -> 1L
        is Guest -> s.authGeneration + 1
        is Authenticated -> s.authGeneration + 1
    }

    /**
     * Because the catch takes any Throwable, including cancellation, the callback still runs after
     * a failure in onRefresh or the block. It runs under NonCancellable, and the captured error is
     * rethrown afterwards.
     */
    private suspend fun runWithRecovery(block: suspend () -> Unit) {
        var error: Throwable? = null
        try {
            onRefresh()
            block()
        } catch (e: Throwable) {
            error = e
        }
        withContext(NonCancellable) {
            callback()
        }
        error?.let { throw it }
    }

    /**
     * Storage is written before the state, so observers never see a session that was not
     * persisted.
     */
    suspend fun saveSession(token: String, userId: String, email: String, serverId: String) =
        mutex.withLock {
            runWithRecovery {
                val v = nextVersion()
                api.persist(
                    StoredSession(SessionType.AUTHENTICATED, token, userId, email, null, serverId, v)
                )
                _state.value = Authenticated(token, userId, email, serverId, v)
            }
        }

    /** Пустой JWT → [LoggedOutState]. */
    private fun toState(stored: StoredSession): AccountSource {
        // A blank JWT means logged out whatever type was stored.
        if (stored.jwt.isBlank()) return LoggedOutState
        return when (stored.type) {
            SessionType.GUEST -> Guest(
                jwt = stored.jwt,
                deviceId = stored.deviceId.orEmpty(),
                serverDeviceId = stored.serverDeviceId,
                authGeneration = stored.authGeneration,
            )
            SessionType.AUTHENTICATED -> Authenticated(
                jwt = stored.jwt,
                userId = stored.userId.orEmpty(),
                email = stored.email.orEmpty(),
                serverDeviceId = stored.serverDeviceId,
                authGeneration = stored.authGeneration,
            )
        }
    }

        /**
         * Stores a guest session, with id as its device id, under a new generation.
         */
        suspend fun updateSession(jwt: String, id: String, serverId: String) =
            mutex.withLock {
                runWithRecovery {
                    val v = nextVersion()
                    api.persist(
                        StoredSession(SessionType.GUEST, jwt, null, null, id, serverId, v)
                    )
                    _state.value = Guest(jwt, id, serverId, v)
                }
            }

    /** Turns the current guest session into an authenticated one, keeping its JWT and generation. */
    suspend fun promoteGuest(expectedJwt: String, userId: String, email: String): Boolean =
        mutex.withLock {
            // Promotion works only from a Guest. Any other state returns false and writes nothing.
            val guest = _state.value as? Guest ?: return@withLock false
            val jwt = guest.jwt
            // The JWT check refuses the change if the session was replaced between the caller's
            // read and taking the lock.
            if (jwt != expectedJwt || jwt.isBlank()) return@withLock false
            val newState = Authenticated(jwt, userId, email, guest.serverDeviceId, guest.authGeneration)
            api.persist(
                StoredSession(
                    SessionType.AUTHENTICATED,
                    jwt,
                    userId,
                    email,
                    null,
                    guest.serverDeviceId,
                    guest.authGeneration,
                )
            )
            _state.value = newState
            true
        }

    /**
     * A missing stored session ends as LoggedOutState. This path does not go through
     * runWithRecovery.
     */
    suspend fun fetchAndApply() = mutex.withLock {
        val raw = withContext(dispatchers.io) {
            api.load()
        }
        val stored = withContext(dispatchers.io) {
            updateUserToken(raw)
        }
        _state.value = stored?.let { toState(it) } ?: LoggedOutState
    }

    /**
     * Nothing is locked here. The method returns false if no non-logged-out state arrives within
     * timeout milliseconds.
     */
    suspend fun awaitReady(timeout: Long): Boolean {
        if (_state.value != LoggedOutState) return true
        return withTimeoutOrNull(timeout) {
            state.first { it !is LoggedOutState }
            true
        } ?: false
    }

    /**
     * Runs the onRefresh and callback pair while holding the mutex, without changing state.
     */
    suspend fun withLock() = mutex.withLock {
        runWithRecovery { }
    }

    suspend fun verifyUnchanged(
        snap: RequestSessionSnapshot,
        sideEffects: InvokeAdapterLambda,
        notify: SessionStarter2,
        rollback: TunnelRefreshJob,
    ): Boolean = mutex.withLock {
        val current = SnapshotReader(this).read()
        // Refuses when the snapshot is logged out, or when its identity or token no longer matches
        // the current session.
        if (snap.type == SessionStatus.LOGGED_OUT) return@withLock false
        if (!ErrorUtils.isSameIdentity(snap, current)) return@withLock false
        if (snap.token != current.token) return@withLock false
        // If sideEffects or notify fails, rollback runs under NonCancellable. Its own failure is
        // attached as suppressed, and the original error is rethrown.
        return try {
            sideEffects()
            withContext(NonCancellable) {
                runWithRecovery { notify() }
            }
            true
        } catch (e: Throwable) {
            runCatching {
                withContext(NonCancellable) {
                    rollback()
                }
            }.exceptionOrNull()?.let { e.addSuppressed(it) }
            throw e
        }
    }

    suspend fun refreshSession(expectedAccessToken: String, newJwt: String, newServerId: String?): String? = mutex.withLock {
        // Returns null unless the current state is Authenticated. The return leaves the method,
        // and withLock releases the mutex on the way out.
        val current = _state.value as? Authenticated ?: return null
        // If another refresh already replaced the token, that newer JWT is returned instead of
        // writing. For example, expected "A" with current "B" returns "B".
        if (current.jwt != expectedAccessToken) {
            return if (current.jwt.isNotBlank()) current.jwt else null
        }
        // A null newServerId keeps the current server device id.
        val serverId = newServerId ?: current.serverDeviceId
        api.persist(
            StoredSession(
                SessionType.AUTHENTICATED,
                newJwt,
                current.userId,
                current.email,
                null,
                serverId,
                current.authGeneration,
            )
        )
        val newState = Authenticated(newJwt, current.userId, current.email, serverId, current.authGeneration)
        _state.value = newState
        return newState.jwt
    }

    private suspend fun updateUserToken(stored: StoredSession?): StoredSession? {
        // A blank device id from config is treated as absent, so the stored one is kept.
        val deviceId = config.source.deviceId().takeIf { it.isNotBlank() }
        // Only guest sessions are reconciled. Null and authenticated sessions pass through
        // unchanged.
        val current = stored?.takeIf { it.type == SessionType.GUEST } ?: return stored
        if (deviceId == null || current.deviceId == deviceId) return stored
        // For example, a stored guest device id "d1" with a config id of "d2" is rewritten to "d2"
        // and persisted.
        return current.copy(deviceId = deviceId).also { api.persist(it) }
    }

}

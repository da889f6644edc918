/*
 * Keeps a list of recently validated servers in a store, keyed by an owner hash derived from the
 * current session. Each public mutation switches to the io dispatcher and holds one mutex. Before
 * touching the store it checks that the repository's session still equals the session the caller
 * saw, and that this session was not revoked. Revocation stores the current session and retires it
 * in the store until finishSessionReplacement releases it. bind moves the store to the session's
 * owner, clearing the previous owner's entries when one real session replaces another.
 */
package com.elteto.app

import com.elteto.core.auth.SessionRepository
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.SessionState
import com.elteto.core.model.isFreeShared
import com.elteto.core.storage.RecentConnectionEntry
import com.elteto.core.storage.RecentConnectionSnapshot
import com.elteto.core.storage.RecentConnectionStore
import java.security.MessageDigest
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class RecentConnectionHistory(
    private val store: RecentConnectionStore,
    private val sessionRepository: SessionRepository,
    private val environment: String,
    private val io: CoroutineDispatcher,
) {
    val snapshot: StateFlow<RecentConnectionSnapshot>
        get() = store.snapshot
    private val mutex = Mutex()
    /**
     * Last session passed to bind, used to detect a switch between sessions.
     */
    private var observedSession: SessionState? = null
    /**
     * Session captured at revocation; onSessionChanged, recordValidated, clear and remove ignore
     * it while it is set.
     */
    private var revokedSession: SessionState? = null

    fun owner(): String? = ownerOf(sessionRepository.sessionState.value)

    suspend fun revokeCurrentSession() {
        withContext(io) {
            mutex.withLock {
                revokedSession = sessionRepository.sessionState.value
                store.retireSession()
            }
        }
    }

    suspend fun finishSessionReplacement() {
        withContext(io) {
            mutex.withLock {
                revokedSession = null
            }
        }
    }

    suspend fun onSessionChanged(session: SessionState) {
        withContext(io) {
            mutex.withLock {
                // Drops stale events: either the repository has already moved to another session,
                // or this session was revoked.
                if (sessionRepository.sessionState.value != session || session == revokedSession) {
                    return@withContext
                }
                bind(session)
            }
        }
    }

    suspend fun recordValidated(expected: SessionState, server: GroupedServer) {
        withContext(io) {
            mutex.withLock {
                if (sessionRepository.sessionState.value != expected || expected == revokedSession) {
                    return@withContext
                }
                // A LoggedOut session has no owner, so nothing is bound or recorded.
                val owner = ownerOf(expected) ?: return@withContext
                bind(expected)
                // Prefers the display location's country; Locale.ROOT makes "de" become "DE"
                // whatever the device locale.
                val country = (server.display?.location?.countryCode ?: server.country)
                    .uppercase(Locale.ROOT)
                if (country.isBlank()) {
                    return@withContext
                }
                // Free shared servers are stored by country alone, without server id or name.
                val entry = if (server.isFreeShared) {
                    RecentConnectionEntry.shared(country)
                } else {
                    RecentConnectionEntry(
                        serverId = server.id,
                        displayName = server.display?.naming?.fullName
                            ?: server.display?.naming?.shortName
                            ?: server.name,
                        countryCode = country,
                    )
                }
                // The repository's state is not guarded by this mutex, so it is checked again just
                // before writing.
                if (sessionRepository.sessionState.value == expected) {
                    store.record(owner, entry)
                }
            }
        }
    }

    suspend fun clear(expectedOwner: String) {
        // Read before the dispatcher hop, so a session change during the hop makes the check below
        // fail.
        val session = sessionRepository.sessionState.value
        withContext(io) {
            mutex.withLock {
                if (
                    session == sessionRepository.sessionState.value &&
                    session != revokedSession &&
                    owner() == expectedOwner
                ) {
                    store.clear(expectedOwner)
                }
            }
        }
    }

    suspend fun remove(expectedOwner: String, entry: RecentConnectionEntry) {
        val session = sessionRepository.sessionState.value
        withContext(io) {
            mutex.withLock {
                if (
                    session == sessionRepository.sessionState.value &&
                    session != revokedSession &&
                    owner() == expectedOwner
                ) {
                    store.remove(expectedOwner, entry)
                }
            }
        }
    }

    private fun bind(session: SessionState) {
        val owner = ownerOf(session)
        // Nothing to do when the same session is already bound to its owner.
        if (observedSession == session && snapshot.value.owner == owner) return
        val previous = observedSession
        // Guest to Authenticated clears the guest owner's entries; LoggedOut to Guest clears
        // nothing.
        if (previous != null && previous != SessionState.LoggedOut && previous != session) {
            snapshot.value.owner?.let(store::clear)
        }
        store.bindOwner(owner)
        observedSession = session
    }

    // Owner key: hex SHA-256 of the environment and the session identity; null when logged out.
    private fun ownerOf(session: SessionState): String? {
        // NUL separators keep fields from merging, and authGeneration makes a new generation
        // produce a new owner.
        val raw = when (session) {
            is SessionState.Guest ->
                "guest\u0000${session.deviceId}\u0000${session.authGeneration}"
            is SessionState.Authenticated ->
                "user\u0000${session.userId}\u0000${session.authGeneration}"
            SessionState.LoggedOut -> return null
        }
        // The 32-byte digest becomes 64 lowercase hex characters, two per byte.
        return MessageDigest.getInstance("SHA-256")
            .digest("elteto\u0000$environment\u0000$raw".toByteArray())
            .joinToString(separator = "") { "%02x".format(it) }
    }
}

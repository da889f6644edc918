/*
 * Keeps server refresh results from landing out of order or after a clear. begin hands out a
 * ticket that carries a fresh generation and the current session snapshot. applyIfCurrent runs the
 * caller's write only while that ticket still matches. Every step holds one mutex, so a check and
 * its write cannot interleave with invalidateAndClear or a newer begin.
 */
package com.elteto.core.data

import com.elteto.core.network.RequestSessionSnapshotProvider
import com.elteto.core.network.isSameAuthorityGeneration
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ServerRefreshGenerationGate(
    private val sessionSnapshotProvider: RequestSessionSnapshotProvider?,
) {
    private val mutex = Mutex()

    // Bumped on every refresh start and invalidation; tickets from older generations are rejected.
    private var generation: Long = 0

    suspend fun begin(): ServerRefreshTicket {
        mutex.withLock {
            generation += 1
            return ServerRefreshTicket(
                generation = generation,
                session = sessionSnapshotProvider?.currentSessionSnapshot(),
            )
        }
    }

    suspend fun canApply(ticket: ServerRefreshTicket): Boolean {
        mutex.withLock {
            return isCurrent(ticket)
        }
    }

    suspend fun applyIfCurrent(ticket: ServerRefreshTicket, block: suspend () -> Unit): Boolean {
        mutex.withLock {
            if (!isCurrent(ticket)) return false
            // block runs while the mutex is held, and Kotlin's Mutex is not reentrant, so block
            // must not call back into this gate or it will suspend forever.
            block()
            return true
        }
    }

    suspend fun invalidateAndClear(block: suspend () -> Unit) {
        mutex.withLock {
            generation += 1
            block()
        }
    }

    private fun isCurrent(ticket: ServerRefreshTicket): Boolean {
        if (ticket.generation != generation) return false
        // A ticket taken without a provider carries no session and is judged on its generation
        // alone; a ticket with a session fails if the provider now returns none.
        val requestSession = ticket.session ?: return true
        val currentSession = sessionSnapshotProvider?.currentSessionSnapshot() ?: return false
        return requestSession.isSameAuthorityGeneration(currentSession)
    }
}

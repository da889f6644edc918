/*
 * Serializes notification refresh results behind one mutex so that a result is applied only if no
 * newer refresh has begun and the authority session still matches. Callers call begin before
 * fetching, keep the ticket, then hand it and the state change to applyIfCurrent. Each begin
 * raises the shared counter, which makes every earlier ticket stale. applyForSession skips the
 * counter and checks only the session. Blocks run while the lock is held, and kotlinx Mutex is not
 * reentrant, so a block that calls back into this gate would deadlock.
 */
package com.elteto.core.data

import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionSnapshotProvider
import com.elteto.core.network.isSameAuthorityGeneration

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Ensures notification refresh responses only mutate state while their ticket is the latest one
 * captured for the same authority session.
 */
internal class NotificationRefreshGenerationGate(
    private val sessionSnapshotProvider: RequestSessionSnapshotProvider?
) {
    private val mutex = Mutex()
    /**
     * Ticket 1 is begun, then ticket 2; when ticket 1's response arrives this holds 2, so ticket 1
     * is rejected.
     */
    private var generation = 0L

    suspend fun begin(): NotificationRefreshTicket = mutex.withLock {
        generation += 1
        NotificationRefreshTicket(
            generation = generation,
            session = sessionSnapshotProvider?.currentSessionSnapshot()
        )
    }

    suspend fun applyIfCurrent(
        ticket: NotificationRefreshTicket,
        block: suspend () -> Unit
    ): Boolean = mutex.withLock {
        val isCurrent = ticket.generation == generation && isCurrentSession(ticket.session)
        if (isCurrent) {
            block()
        }
        isCurrent
    }

    suspend fun applyForSession(
        session: RequestSessionSnapshot?,
        block: suspend () -> Unit
    ): Boolean = mutex.withLock {
        if (!isCurrentSession(session)) {
            return@withLock false
        }

        block()
        true
    }

    private fun isCurrentSession(session: RequestSessionSnapshot?): Boolean {
        // A missing snapshot is accepted, but a non-null snapshot is rejected when no provider or
        // current snapshot exists to compare against.
        if (session == null) return true
        val provider = sessionSnapshotProvider ?: return false
        val currentSnapshot = provider.currentSessionSnapshot() ?: return false
        return session.isSameAuthorityGeneration(currentSnapshot)
    }
}

/*
 * Tracks a generation counter behind a mutex so stale refresh results can be discarded.
 * issueTicket bumps the counter and captures the current session. acceptTicket runs its action
 * only if no newer ticket or bump has happened since and the session identity still matches. The
 * action runs while the lock is held, and the Mutex is not reentrant, so it must not call back
 * into this class.
 */
package app.billing

import app.auth.TaggedWrapper
import app.network.dto.isSameIdentity
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class TicketIssuer(private val sessionSource: TaggedWrapper) {
    private val lock = Mutex()
    /**
     * Read and changed only under lock.
     */
    private var generation: Long = 0

    suspend fun acceptTicket(
        ticket: ServerRefreshTicket,
        action: suspend () -> Unit,
    ): Boolean = lock.withLock {
        // A ticket without a session only has to match the generation.
        val session = ticket.session
        // Example: a ticket issued at generation 1 is rejected once runWithNewGeneration has moved
        // the counter to 2.
        val accepted = ticket.generation == generation &&
            (session == null || session.isSameIdentity(sessionSource.getUserState()))
        if (!accepted) return@withLock false

        action()
        true
    }

    suspend fun issueTicket(): ServerRefreshTicket = lock.withLock {
        ServerRefreshTicket(
            generation = ++generation,
            session = sessionSource.getUserState(),
        )
    }

    suspend fun runWithNewGeneration(block: suspend () -> Unit) {
        lock.withLock {
            // Bumping before block runs invalidates every ticket issued so far, and no new ticket
            // can be issued until block finishes.
            generation++
            block()
        }
    }
}

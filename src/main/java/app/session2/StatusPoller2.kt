/*
 * Pushes session and traffic state to the remote repository at most once every three seconds
 * unless forced. When logged out it first waits up to 15 seconds for a session. It then takes the
 * host's sync mutex so polls do not overlap. If the account source reports logged out, it drains
 * traffic and disables recovery instead of syncing.
 */
package app.session2

import app.main.RetryingSender
import app.model.SessionState
import kotlinx.coroutines.sync.withLock

class StatusPoller2(
    private val host: SessionSyncManager,
    private val force: Boolean,
) {
    suspend fun poll() {
        // Wait for session if not ready
        if (host.sessionRepository.sessionState.value == SessionState.LoggedOut) {
            val hasSession = host.sessionRepository.awaitSession(15_000L)
            if (!hasSession) return
        }

        host.syncMutex.withLock {
            val now = System.currentTimeMillis()
            // Example: a last sync at 10 000 ms and now at 12 500 ms gives 2 500, under 3 000, so
            // a non-forced poll skips.
            val shouldPush = force || now - host.lastSyncTime >= 3_000L
            if (!shouldPush) return@withLock
            // Stamped before the work, so a push that throws still holds off non-forced polls for
            // three seconds.
            host.lastSyncTime = now
            if (host.sessionRepository.accountHolder.accountSource.value == SessionState.LoggedOut) {
                host.trafficSyncRepository.drain()
                host.remoteRepository.setRecoveryEnabled(false)
                host.remoteRepository.updateRecoveryBlock(false)
                // Leaves poll from inside withLock; the mutex is still released.
                return
            }
            host.processSessionBatch()
            host.flushSessions()
            RetryingSender.sendWithRetry(
                host.remoteRepository,
                host.trafficSyncRepository.fetchTrafficState(),
            )
        }
    }
}

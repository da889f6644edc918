/*
 * Under the manager's lock, flushes pending traffic-sync data and, only if that succeeds, sends
 * the loaded tracking state with retries; returns whether the flush succeeded.
 */
package app.session2

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.withLock

class ProfileLoader(private val manager: SessionSyncManager) {
    suspend fun run(): Boolean {
        // Holding the lock keeps concurrent runs from interleaving a flush with another run's
        // tracking update.
        manager.scope.withLock {
            // cancellation propagates, any other failure skips the tracking update
            val flushSucceeded = try {
                val pending = manager.pendingSource.loadPending()
                manager.trafficSyncRepository.requestWithDefaults(pendingRequest = pending)
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                false
            }
            if (flushSucceeded) {
                val trackingState = manager.trafficSyncRepository.loadTrackingState()
                // Failures here are not caught and propagate out of run.
                manager.remoteRepository.sendWithRetry(trackingState)
            }
            return flushSucceeded
        }
    }
}

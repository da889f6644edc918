/*
 * Posts due deliveries one at a time while holding the helper's mutex, and skips events whose
 * owner differs from the current session's target account. Each remaining event gets a
 * ReadinessProbe run with a 5-second limit and is posted only if that run returns; timeouts and
 * other errors go to onError.
 */
package app.billing

import app.diagnostics.DiagnosticsHelper
import app.network.dto.targetAccountId
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

internal class BatchSyncer(private val owner: DiagnosticsHelper) {
    suspend operator fun invoke() {
        owner.mutex.withLock {
            val store = owner.store
            for (event in store.dueDeliveries(owner.clock())) {
                currentCoroutineContext().ensureActive()
                val owner = owner.sessionProvider.current()
                val targetAccountId = owner.targetAccountId
                if (targetAccountId != event.owner) {
                    continue
                }
                try {
                    withTimeout(5000L) {
                        ReadinessProbe(owner, event, this@BatchSyncer.owner)()
                    }
                    store.postEvent(event.eventId, event.owner)
                } catch (error: TimeoutCancellationException) {
                    // A timeout is also a CancellationException, so it is caught first;
                    // ensureActive rethrows only if this coroutine itself was cancelled.
                    currentCoroutineContext().ensureActive()
                    this@BatchSyncer.owner.onError(error)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    this@BatchSyncer.owner.onError(error)
                }
            }
        }
    }
}

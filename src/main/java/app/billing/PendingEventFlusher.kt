/*
 * Retries staged observations. Under the owner's mutex it reads pending observations from the
 * store, then tries to deliver each one in turn. Delivered or discarded ones get a follow-up store
 * action keyed by their event id; staged ones are left as they are.
 */
package app.billing

import app.runtime.EventStager
import app.session2.SwitchThunk
import app.storage.CacheCleanupTask
import app.storage.IndependentNodeObservation
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock

class PendingEventFlusher(
    private val owner: EventStager
) {
    suspend fun run() {
        owner.mutex.withLock {
            val store = owner.store
            val clockNow = owner.clock()
            val pending = store.withFileLock(
                CacheCleanupTask(store, clockNow, 1)
            ) as List<IndependentNodeObservation>
            pending.forEach { observation ->
                coroutineContext.ensureActive()
                when (EventStager.deliverObservation(owner, observation)) {
                    // Each follow-up action takes the file lock separately, once per observation,
                    // rather than once for the whole batch.
                    DeliveredMarker, DiscardedMarker -> store.withFileLock(
                        SwitchThunk(store, 11, observation.eventId)
                    )

                    StagedMarker -> Unit
                }
            }
        }
    }
}

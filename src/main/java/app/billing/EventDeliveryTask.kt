/*
 * Delivers a single observation through EventStager and reports whether it was delivered,
 * discarded or staged. Staged observations are written to the store under its file lock and
 * logged. All of this runs under the owner's mutex, the same lock PendingEventFlusher takes, so
 * the two never interleave.
 */
package app.billing

import app.runtime.EventStager
import app.storage.IndependentNodeObservation
import app.storage.LockedStoreAction
import kotlinx.coroutines.sync.withLock

class EventDeliveryTask(
    private val owner: EventStager,
    private val initialObservation: IndependentNodeObservation
) {
    suspend fun run(): DeliveryOutcome {
        owner.mutex.withLock {
            val observation = initialObservation
            val marker = EventStager.deliverObservation(owner, observation)
            val outcome = when (marker) {
                DeliveredMarker -> DeliveryOutcome.DELIVERED
                DiscardedMarker -> DeliveryOutcome.DISCARDED
                // Only the staged case touches the store; delivered and discarded observations
                // leave it unchanged.
                StagedMarker -> {
                    val store = owner.store
                    val nowMillis = owner.clock()
                    // The store action gets the owner's clock reading taken just above, so it sees
                    // the same time as this delivery attempt.
                    store.withFileLock(
                        LockedStoreAction(store, nowMillis, observation)
                    )
                    // Only the first 8 characters of the event id are logged.
                    owner.logger("independent observation staged event=${observation.eventId.take(8)} cause=$marker")
                    DeliveryOutcome.STAGED
                }
            }
            return outcome
        }
    }
}

/*
 * Applies the read transform to the traffic sync state through the queue's file store on the IO
 * dispatcher, then normalizes the returned time window.
 */
package app.billing

import app.main.normalizeTimeWindow
import app.model.TrafficSyncState
import app.queue.TaskQueue
import app.storage.FileStateStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PageFetcher(
    private val source: TaskQueue,
    private val read: (TrafficSyncState) -> TrafficSyncState,
) {
    /**
     * The cast throws ClassCastException if the queue's store is not a FileStateStore.
     */
    suspend operator fun invoke() = (source.store as FileStateStore).let { syncManager ->
        withContext(Dispatchers.IO) {
            syncManager.write { current -> read(current) }
        }.normalizeTimeWindow()
    }
}

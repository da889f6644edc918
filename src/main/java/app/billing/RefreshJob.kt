/*
 * Clears the task queue's store on Dispatchers.IO and suspends until the clear returns.
 */
package app.billing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tasks.TaskQueue

internal suspend fun refreshJob(source: TaskQueue) {
    val store = source.store
    withContext(Dispatchers.IO) {
        store.clear()
    }
}

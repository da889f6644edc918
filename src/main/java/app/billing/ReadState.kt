/*
 * Loads the task queue's stored state, passes it through normalizeTimeWindow and returns only its
 * pending disconnect reports.
 */
package app.billing

import app.main.normalizeTimeWindow
import app.model.PendingTrafficDisconnectReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tasks.TaskQueue

internal suspend fun readState(source: TaskQueue): List<PendingTrafficDisconnectReport> {
    val store = source.store
    return normalizeTimeWindow(
        withContext(Dispatchers.IO) {
            store.load()
        },
    ).pendingDisconnectReports
}

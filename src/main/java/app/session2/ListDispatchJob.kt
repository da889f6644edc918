/*
 * Runs ListFlushJob over only the Job elements of a list, inside NonCancellable, so cancelling the
 * caller cannot interrupt the flush.
 */
package app.session2

import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun ListDispatchJob(entries: List<*>) {
    withContext(NonCancellable) {
        ListFlushJob(entries.filterIsInstance<Job>()).run()
    }
}

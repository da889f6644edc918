/*
 * Suspends until every job in the given list has completed.
 */
package app.session2

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

class ListFlushJob(private val jobs: List<Job>) {

    suspend fun run() {
        jobs.joinAll()
    }
}

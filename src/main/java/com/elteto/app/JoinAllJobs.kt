/*
 * Suspends until every given job has finished, then returns true; an empty list returns at once.
 */
package com.elteto.app

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

internal suspend fun joinAllJobs(jobs: List<Job>): Boolean {
    jobs.joinAll()
    return true
}

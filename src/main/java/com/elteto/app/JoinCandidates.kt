/*
 * Suspends until every job in the given candidate list has completed.
 */
package com.elteto.app

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

internal suspend fun joinCandidates(candidateJobs: List<Job>) {
    candidateJobs.joinAll()
}

/*
 * Calls cancelQuickSharedNodeTestSession with "cancelled", then suspends until all candidate jobs
 * complete, and always returns true.
 */
package com.elteto.app

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

internal suspend fun ConnectionSessionCoordinator.cancelAndJoinCandidates(
    candidateJobs: List<Job>
): Boolean {
    cancelQuickSharedNodeTestSession("cancelled")
    candidateJobs.joinAll()
    return true
}

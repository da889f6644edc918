package com.elteto.app

import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

// Runs even when the calling coroutine is already being cancelled.
internal suspend fun stopAutomaticCandidates(candidates: List<Job>) {
    // Without NonCancellable, a cancelled caller would return before the candidate jobs were
    // stopped.
    withContext(NonCancellable) { cancelAutomaticCandidates(candidates) }
}

/** Cancels each candidate's job and waits until all of them have ended. */
internal suspend fun cancelAutomaticCandidates(candidates: List<Job>) {
    candidates.forEach { it.cancel() }
    joinCandidates(candidates)
}

/*
 * Holding the owner's mutex, records the current account source, then submits a task to the
 * worker.
 */
package app.session2

import app.model.AccountSource
import adapters.SupplierAdapter

internal suspend fun stateRefreshJob(owner: SessionOwnerRegistry) {
    val mutex = owner.mutex
    mutex.lock(null)
    try {
        owner.currentSource = owner.sourceRepository.sourceState.value as AccountSource
        val worker = owner.worker
        worker.submit(SupplierAdapter(18, worker))
    } finally {
        // Unlocking in finally frees the mutex even when the cast or the submit throws.
        mutex.unlock(null)
    }
}

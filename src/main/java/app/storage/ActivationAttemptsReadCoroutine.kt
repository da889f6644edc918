/*
 * Reads the traffic sync state from the file store while holding the store's coroutine mutex.
 */
package app.storage

import app.model.TrafficSyncState
import kotlinx.coroutines.sync.withLock

internal class ActivationAttemptsReadCoroutine(
    private val store: FileStateStore
) {
    suspend operator fun invoke(): TrafficSyncState = store.mutex.withLock {
        store.readConfig()
    }
}

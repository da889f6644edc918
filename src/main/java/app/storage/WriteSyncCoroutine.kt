/*
 * Read-modify-write of the traffic sync state under the store's mutex: the writer transforms the
 * current state, which is durably written and returned, so concurrent updates cannot lose each
 * other's changes.
 */
package app.storage

import app.model.TrafficSyncState
import kotlinx.coroutines.sync.withLock

internal class WriteSyncCoroutine(
    private val scope: FileStateStore,
    private val writer: (TrafficSyncState) -> TrafficSyncState
) {
    suspend operator fun invoke(): TrafficSyncState = scope.mutex.withLock {
        val updated = writer(scope.readConfig())
        DiagnosticLogs.atomicWrite(
            scope.file,
            scope.json.encodeToString(TrafficSyncState.serializer(), updated),
            scope.syncFile
        )
        updated
    }
}

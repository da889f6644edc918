/*
 * Suspending wrapper that hands the assignments and user pair to manager.syncPending.
 */
package app.billing

import app.network.dto.RequestSessionSnapshot

suspend fun syncRules(
    manager: SyncManager,
    assignments: List<DataItem>,
    userPair: RequestSessionSnapshot,
) {
    manager.syncPending(assignments, userPair)
}

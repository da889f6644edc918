/*
 * Suspending wrapper that pushes local changes for the given user pair through the manager.
 */
package app.billing

import app.network.dto.RequestSessionSnapshot

suspend fun loadRules(
    manager: SyncManager,
    userPair: RequestSessionSnapshot,
) {
    manager.pushLocalChanges(userPair)
}

/*
 * Pushes local changes for the request's session through the receiving SyncManager.
 */
package app.billing

private suspend fun SyncManager.connectCoroutine(request: MathUtils) {
    pushLocalChanges(request.session)
}

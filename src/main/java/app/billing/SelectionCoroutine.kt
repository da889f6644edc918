/*
 * Syncs the session's current notifications, with only the one matching notificationId marked read
 * and the rest passed unchanged.
 */
package app.billing

import app.network.dto.RequestSessionSnapshot

private suspend fun SyncManager.selectionCoroutine(session: RequestSessionSnapshot, notificationId: String) {
    syncAll(session, items.value.map { notification -> if (notification.id == notificationId) notification.markedRead() else notification })
}

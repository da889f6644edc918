/*
 * Syncs the given notifications for the request's session through the SyncManager.
 */
package app.billing

import app.model.AppNotification

private suspend fun SyncManager.uploadCoroutine(request: MathUtils, items: List<AppNotification>) {
    syncAll(request.session, items)
}

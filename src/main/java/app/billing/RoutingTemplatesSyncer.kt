package app.billing

import app.network.dto.RequestSessionSnapshot

/**
 * Synchronizes the normalized items for the given request.
 */
suspend fun SyncManager.routingTemplatesSyncer(request: RequestSessionSnapshot) {
    // items.value is read once, and each item is normalized before syncing.
    syncAll(request, items.value.map { it.normalized() })
}

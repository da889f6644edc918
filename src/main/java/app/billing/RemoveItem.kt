/*
 * Syncs the snapshot with the current items minus those matching an id.
 */
package app.billing

import app.network.dto.RequestSessionSnapshot

internal suspend fun removeItem(
    store: SyncManager,
    item: RequestSessionSnapshot,
    itemId: String,
) {
    // When no item matches, the list is unchanged but syncAll still runs.
    val nextItems = store.items.value.filterNot { it.id == itemId }
    store.syncAll(item, nextItems)
}

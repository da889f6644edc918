/*
 * Re-filters the current result to visible items, saving it on IO and publishing it only when
 * filtering changed it, then clears a selected server id whose server is no longer visible.
 */
package app.billing

import app.main.filterVisibleItems
import app.storage.SaveSessionContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun GeoRepository.refreshCoroutine() {
    val pending = resultFlow.value
    val visible = filterVisibleItems(pending, false)
    if (visible != resultFlow.value) {
        withContext(Dispatchers.IO, SaveSessionContinuation(store, visible, null, null))
        publish(visible)
    }
    val serverId = serverIdFlow.value ?: return
    if (visible.servers.any { server -> server.id == serverId }) return
    clearServerId()
}

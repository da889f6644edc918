/*
 * Swaps one notification in the repository's current item list for a replacement, re-sorts the
 * list and syncs it, reporting the sync result through a shared reference.
 */
package app.billing

import app.model.AppNotification
import app.network.dto.RequestSessionSnapshot
import kotlin.jvm.internal.Ref

class ReplaceSubscriptionItem(
    private val repository: SyncManager,
    private val resultRef: Ref.ObjectRef<Boolean?>,
    private val request: RequestSessionSnapshot,
    private val targetId: String,
    private val replacement: AppNotification
) {
    suspend operator fun invoke() {
        // Every item whose id equals targetId is replaced; if none matches, the list is only
        // re-sorted with CurrentDto before syncing.
        val updated = repository.items.value.map { item ->
            if (item.id == targetId) replacement else item
        }.sortedWith(CurrentDto)
        resultRef.element = repository.syncAll(request, updated)
    }
}

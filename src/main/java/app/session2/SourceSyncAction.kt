/*
 * Works through refs shared with the caller, so the flags and the merged snapshot are visible to
 * it after this suspend function returns. ensureCurrent runs before, between and after the two
 * steps.
 */
package app.session2

import app.diagnostics.SourceStoreTask
import app.model.SourceSnapshot
import app.model.SourceUpdate
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException

// Optionally drops the cached source, then merges the update into the snapshot; failures only clear [succeeded].
private suspend fun SourceSyncAction(
    controller: SourceSyncController,
    request: SyncRequest,
    forgetSource: Ref.BooleanRef,
    sourceKey: String,
    succeeded: Ref.BooleanRef,
    snapshot: Ref.ObjectRef<SourceSnapshot>,
    update: SourceUpdate
) {
    controller.ensureCurrent(request)
    val cache = controller.sourceCache
    // The cached source is dropped only when a cache exists and forgetSource is set.
    if (cache != null && forgetSource.element) {
        try {
            val store = cache.store
            store.submit(SourceStoreTask(store, sourceKey, 1))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            succeeded.element = false
        }
    }

    controller.ensureCurrent(request)
    try {
        // A null merge result keeps the previous snapshot.
        snapshot.element = controller.repository.merge(snapshot.element, update) ?: snapshot.element
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        succeeded.element = false
    }
    controller.ensureCurrent(request)
}

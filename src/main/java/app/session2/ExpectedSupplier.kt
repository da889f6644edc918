/*
 * Reads the TrafficSyncState in the shared reference at call time, so later assignments to it are
 * seen, runs a StoreTaskFn with argument 1 on it under the file store's lock, and returns the
 * result cast to TrafficSyncState, whatever kind is.
 */
package app.session2

import app.model.TrafficSyncState
import app.storage.StoreTaskFn
import kotlin.jvm.internal.Ref

internal class ExpectedSupplier(private val owner: BoostCoordinator, private val expectedRef: Ref.ObjectRef<*>, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> owner.fileStore.withFileLock(
            StoreTaskFn(owner.fileStore, expectedRef.element as TrafficSyncState, 1),
        ) as TrafficSyncState
        else -> owner.fileStore.withFileLock(
            StoreTaskFn(owner.fileStore, expectedRef.element as TrafficSyncState, 1),
        ) as TrafficSyncState
    }
}

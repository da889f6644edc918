/*
 * Holding the owner's mutex, runs a storage task for this key only when three conditions hold: the
 * account source still equals the session repo's value, it differs from the last owner, and the
 * key matches the current owner hash.
 */
package app.session2

import app.model.AccountSource
import app.storage.ConfigLambda
import app.replay.TaskLambda
import kotlinx.coroutines.sync.withLock

internal class RouteSwitchJob(
    private val owner: SessionOwnerRegistry,
    private val source: AccountSource,
    private val key: String
) {
    suspend fun run() {
        owner.scope.withLock {
            if (this.source == owner.sessionRepo.value) {
                if (this.source != owner.lastOwner && key == owner.currentOwnerHash()) {
                    val storage = owner.storage
                    storage.runExclusive(TaskLambda(storage, key, ConfigLambda(8), 22))
                }
            }
        }
    }
}

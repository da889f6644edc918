/*
 * Runs as a coroutine block: it takes the preferences store from the owner's dependencies and runs
 * a SaveServerNameJob carrying the node id on that store's dispatcher through runOn.
 */
package app.session2

import app.main.runOn
import app.storage.SaveServerNameJob
import kotlinx.coroutines.CoroutineScope

/** Saves the node id to the preferences store. */
internal class PersistNodeIdJob(
    private val owner: AccountOwner,
    private val nodeId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        with(owner.dependencies) {
            runOn(appPreferencesStore.dispatcher, SaveServerNameJob(appPreferencesStore, nodeId))
        }
    }
}

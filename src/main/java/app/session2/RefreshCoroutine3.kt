/*
 * Suspend function object that runs the bootstrap store's activeSubmitSuspend with force on the
 * store's appContext; the scope is unused.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class RefreshCoroutine3(
    val owner: AccountOwner,
    val force: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val store = owner.dependencies.bootstrapStore
        withContext(store.appContext) { store.activeSubmitSuspend(force) }
    }
}

/*
 * When invoked in a coroutine scope, saves the request's value to the bootstrap store, switching
 * to that store's IO context for the write.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class PendingSessionSync(
    private val viewModel: AccountOwner,
    private val request: AppContext,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val store = this.viewModel.dependencies.bootstrapStore

        withContext(store.ioContext) {
            store.saveEntry(request.value)
        }
    }

}

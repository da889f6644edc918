/*
 * Runs a SessionCoroutine for the query, wrapped in SafeCallCoroutine, on the IO dispatcher of the
 * current retry policy, returning its event.
 */
package app.session2

import app.billing.SafeCallCoroutine
import app.billing.SessionCoroutine
import kotlinx.coroutines.withContext

internal class QueryUpdater(private val owner: AppContainer) {
    suspend fun update(query: String): WatermarkEvent =
        withContext(owner.retryPolicyA.value.dispatchers.ioDispatcher) {
            SafeCallCoroutine(SessionCoroutine(owner.retryPolicyA.value, query, null), null).run()
        }
}

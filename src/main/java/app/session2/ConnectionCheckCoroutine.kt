/*
 * Waits up to 15 seconds for the auth manager to be ready, then resets sync items if logged out or
 * refreshes local items otherwise.
 */
package app.session2

import app.model.LoggedOutState
import kotlinx.coroutines.CoroutineScope

class ConnectionCheckCoroutine(
    private val analytics: Analytics,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val authManager = analytics.authManager
        // If readiness is not reached in time, nothing is reset or refreshed.
        if (!authManager.awaitReady(timeoutMs = 15_000L)) {
            return
        }
        val loggedOut = authManager.stateHolder.stateFlow.value == LoggedOutState
        val syncManager = analytics.syncManager
        if (loggedOut) {
            syncManager.resetItems()
            return
        }
        // Any exception from the refresh is caught and dropped, so the check ends quietly.
        runCatching { syncManager.refreshLocalItems() }
    }
}

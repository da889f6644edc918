/*
 * Starts a session: it may claim the pending welcome offer for a background sync, then runs three
 * follow-up steps. A null offer returns at once, and no step runs.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SessionStarter3(
    private val pending: WelcomeGiftOffer?,
    private val service: AppContainer,
) {
    suspend fun start(scope: CoroutineScope) {
        val offer = pending ?: return
        val profileSync = service.profileSync
        // Only the first claim of the currently shown offer triggers a sync
        val claimed = synchronized(profileSync.lock) {
            if (profileSync.offerFlow.value != offer) return@synchronized false
            // add returns false for a cacheKey that is already claimed, so a repeated start for
            // the same offer does not launch a second sync. The lock makes the check and the add
            // one step.
            if (!profileSync.pendingOffers.add(offer.cacheKey())) return@synchronized false
            profileSync.currentOffer = offer.cacheKey()
            true
        }
        if (claimed) {
            profileSync.scopeB.launch { pendingSync(profileSync, offer) }
        }
        // Each follow-up call is wrapped on its own, so a failure in one is dropped and does not
        // stop the next. They run whether or not a sync was claimed.
        runCatching { service.permissionStore.acquireInstance() }
        runCatching { service.configStore.runOnIoDispatcher(false) }
        runCatching { service.recoveryCoordinator.run() }
    }
}

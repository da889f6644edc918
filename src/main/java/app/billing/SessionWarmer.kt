/*
 * Forwards a boolean flag to the preference store, running the write on the store's own
 * dispatcher.
 */
package app.billing

import kotlinx.coroutines.withContext

internal class SessionWarmer(
    private val owner: SubscriptionRepository,
) {
    suspend fun warm(applySnapshot: Boolean) {
        val store = owner.appPreferencesStore
        withContext(store.dispatcher) {
            store.sendBooleanSuspend(applySnapshot)
        }
    }
}

/*
 * Runs a warm-up action on the status store's IO dispatcher and suspends until that action
 * returns.
 */
package app.session2

import app.billing.WarmUpAction
import kotlinx.coroutines.withContext

suspend fun configRefreshJob3(appContainer: AppContainer) {
    withContext(appContainer.statusStore.dispatchers.io) {
        WarmUpAction(appContainer.statusStore)()
    }
}

/*
 * Writes the updated connection count from a guest email association prompt update to the store
 * through withIoTraffic. It then calls processSessionResult(null), but only after that store write
 * has returned.
 */
package app.session2

import app.model.GuestEmailAssociationPromptUpdate
import app.util.withIoTraffic
import kotlinx.coroutines.coroutineScope

class ProfileSyncCoroutine2(
    private val vpnViewModel: VpnViewModel,
    private val update: GuestEmailAssociationPromptUpdate
) {
    suspend operator fun invoke(scope: kotlinx.coroutines.CoroutineScope): Unit = coroutineScope {
        val container = vpnViewModel.appContainer
        val store = container.store
        withIoTraffic(store.dispatchers) {
            store.applyAssociationPromptUpdate(update.updatedConnectionCount)
        }
        vpnViewModel.processSessionResult(null)
    }
}

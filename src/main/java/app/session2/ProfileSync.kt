/*
 * Applies a routing mode to the routing repository's bootstrap store, inside runInTransaction over
 * that store's storage.
 */
package app.session2

import app.model.RoutingMode

internal class ProfileSync(
    private val component: VpnViewModel,
    private val request: RoutingMode,
) {
    suspend fun sync() {
        val bootstrapStore = component.dependencies.routingRepository.bootstrapStore
        runInTransaction(bootstrapStore.storage) {
            bootstrapStore.applyRuleSetting(request)
        }
    }
}

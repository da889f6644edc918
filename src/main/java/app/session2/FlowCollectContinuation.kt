/*
 * Waits for the optional source job, then suspends until the controller's VPN state flow emits a
 * value FilterItemCoroutine accepts, and returns true.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import app.vpn.DefaultVpnController

internal suspend fun CoroutineScope.FlowCollectContinuation(
    source: Job?,
    store: TunnelController
): Boolean {
    source?.join()
    val stateFlow = (store.appContext.vpnController as DefaultVpnController).vpnStateFlow
    val predicate = FilterItemCoroutine(2, null)
    stateFlow.first(predicate)
    return true
}

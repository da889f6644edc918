/*
 * Polls every 250 ms for a health snapshot of the given node. It returns null as soon as the node
 * stops being active, becomes the controller's device id, or the network reports online.
 */
package app.session2

import app.model.HealthState
import kotlinx.coroutines.delay

class StatusPoller(
    private val store: TunnelController,
    private val container: String,
) {
    suspend fun execute(): HealthState? {
        var snapshot: HealthState? = null
        // The delay comes before each check, so even an immediately available snapshot is returned
        // only after at least 250 ms.
        while (snapshot == null) {
            delay(250)
            if (!store.isActiveNode(container)) return null
            if (store.deviceId == container) return null
            if (store.networkOnline) return null
            snapshot = store.appContext.vpnService.healthMonitor.state.value
        }
        return snapshot
    }
}

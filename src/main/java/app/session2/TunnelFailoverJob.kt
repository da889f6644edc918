/*
 * After a delay, treats the tunnel as failed if the quick test is still running on that node,
 * cancels pending connect jobs, and passes a display name and idle flag to the failure handler.
 */
package app.session2

import app.model.ConnectState
import app.model.ErrorKind
import app.model.localizeName
import app.vpn.DefaultVpnController
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineContext
import kotlinx.coroutines.delay

internal suspend fun tunnelFailoverJob(
    delayMillis: Long,
    service: TunnelController,
    tunnelId: String,
    deadline: Long?,
) {
    // Kept so the finally block can tell whether the connection slot still holds this coroutine's
    // job.
    val client = coroutineContext[Job] as Job?
    try {
        delay(delayMillis)
        val state = service.clock.uiState as SharedNodeQuickTestUiState
        if (state.isRunning && state.currentNodeId == tunnelId) {
            // A null deadline skips the boost check and goes straight to failover.
            if (deadline == null || service.isBoostActive(false, deadline)) {
                service.reconnectJob2?.cancel(null)
                service.connectJob3?.cancel(null)
                service.observeNodeFailure(tunnelId, ErrorKind.UNKNOWN)
                val node = service.currentNode2
                // Uses the raw tunnel id as the name when there is no current node.
                val nodeName = if (node != null) localizeName(service.resources.context, node) else tunnelId
                val failure = RouteFailure.TunnelFailed
                val isIdle = service.currentNode3 == null &&
                        (service.appContext.vpnController as DefaultVpnController).vpnStateFlow.value == ConnectState
                service.handleTunnelFailure(nodeName, failure, isIdle)
            }
        }
    } finally {
        // Runs on cancellation during the delay as well, but never clears a newer job.
        if (service.connectionJob == client) {
            service.connectionJob = null
        }
    }
}

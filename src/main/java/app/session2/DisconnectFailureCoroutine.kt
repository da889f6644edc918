/*
 * Handles a failure before the tunnel comes up. It works out which backend connection to close,
 * clears it as the current node if it still is, logs the trigger, and passes a zero-traffic
 * disconnect report with reason "other" to connectProfile.
 */
package app.session2

import app.model.GroupedServer
import app.model.PendingTrafficDisconnectReport
import app.model.RouteHelper
import app.model.VpnNodeConfig
import kotlin.jvm.internal.Ref

internal suspend fun TunnelController.disconnectFailure(
    obj: Ref.ObjectRef<ActiveBackendConnection?>,
    server: GroupedServer,
    config: VpnNodeConfig,
    requestId: String?
) {
    // Prefers the connection already held in the ref; otherwise builds one from requestId with no
    // connection or disconnect event id. If both are null, nothing is cleared, logged or reported.
    val connection = obj.element
        ?: requestId?.let {
            ActiveBackendConnection(
                nodeId = config.nodeId,
                connectionId = null,
                requestId = it,
                disconnectEventId = null
            )
        }
    if (connection != null) {
        // Reference identity check: current node and retry state are cleared only when this exact
        // object is still current, so a different current connection is left alone.
        if (currentNode3 === connection) {
            updateCurrentNode(null)
            retryPolicy.current = null
        }
        logConnectDebug("disconnect trigger=${if (RouteHelper.isFreeSharedRoute(server)) "shared" else "wireguard"}_pre_tunnel_failure reason=other nodeId=${connection.nodeId}")
        val networkType = currentNetworkInfo().networkType
        // Bytes and duration are zero, the report does not count toward the free quota and does
        // not wait for a tunnel stop, matching the pre-tunnel trigger logged above.
        connectProfile(
            PendingTrafficDisconnectReport(
                nodeId = connection.nodeId,
                connectionId = connection.connectionId,
                disconnectEventId = connection.disconnectEventId,
                bytesSent = 0L,
                bytesReceived = 0L,
                durationSeconds = 0,
                requestId = connection.requestId,
                disconnectReason = "other",
                probeSuccessCount = null,
                countsTowardFreeQuota = false,
                awaitingTunnelStop = false,
                networkType = networkType
            )
        )
    }
}

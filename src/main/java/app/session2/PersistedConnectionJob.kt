/*
 * Handles a persisted connection that has no tunnel. If the connection is already active, known or
 * queued, it calls acquireKey at most and stops. Otherwise it asks the controller to disconnect
 * the connection. It clears the selected node only if the disconnect succeeds and the VPN is still
 * connected on this same connection.
 */
package app.session2

import app.model.ConnectState
import app.vpn.DefaultVpnController

suspend fun PersistedConnectionJob(
    owner: TunnelController,
    connectionId: String,
    trigger: String,
    params: ActiveBackendConnection
) {
    // True when a pending traffic report is queued for this connection id.
    val payload = owner.appContext.trafficSyncRepository.pendingReports().any { it.connectionId == connectionId }
    // An id with an allowed node is added to knownNodeIds before the check below, so it takes the
    // early path.
    if (owner.hasAllowedNode(connectionId)) {
        owner.knownNodeIds.add(connectionId)
    }
    val id = owner.knownNodeIds
    if (owner.activeProfiles.contains(connectionId) || id.contains(connectionId) || payload) {
        owner.logConnectDebug(
            "persisted connection already closed trigger=" +
                trigger +
                " connectionId=" +
                connectionId +
                " queued=" +
                payload
        )
        // For example, queued=true with the id absent from knownNodeIds returns here without
        // calling acquireKey.
        if (payload && !id.contains(connectionId)) {
            return
        }
        owner.acquireKey(connectionId)
        return
    }

    val reason = "persisted_connection_without_tunnel:" + trigger

    // An exception thrown by handleDisconnect counts as false and ends the job.
    val handled = runCatching {
        owner.handleDisconnect(params, reason, null)
    }.getOrDefault(false)
    if (!handled) {
        return
    }

    val controller = owner.appContext.vpnController as DefaultVpnController
    // Both checks must pass, so a newer connection is never cleared.
    if (controller.vpnStateFlow.value != ConnectState) {
        return
    }
    val session = controller.tunnelStateFlow.value
    if (session?.connectionId != connectionId) {
        return
    }

    controller.selectNode(null, null)
}

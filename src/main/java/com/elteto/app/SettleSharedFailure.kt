/*
 * Reports a shared start that failed before the tunnel came up, using the published backend
 * connection or one built from the given ID. It also clears coordinator state tied to that
 * connection.
 */
package com.elteto.app

import com.elteto.core.model.PendingTrafficDisconnectReport
import com.elteto.core.model.DisconnectReason
import com.elteto.core.model.VpnNodeConfig
import kotlin.jvm.internal.Ref

internal suspend fun settleSharedFailure(
    sharedStart: Ref.ObjectRef<ActiveBackendConnection>,
    coordinator: ConnectionSessionCoordinator,
    config: VpnNodeConfig,
    connectionId: String?,
) {
    // With no published connection, the given ID becomes the request ID: connectionId "r1" yields
    // the nodeId from config, connectionId null and requestId "r1". When both are null, nothing is
    // reported.
    val backendConnection = sharedStart.element ?: connectionId?.let {
        ActiveBackendConnection(config.nodeId, connectionId = null, requestId = it)
    }
    if (backendConnection != null) {
        // State is cleared only if this exact instance is active; a synthesized or superseded
        // instance never matches, so another start's state survives.
        if (coordinator.activeBackendConnection === backendConnection) {
            coordinator.setActiveBackendConnection(null)
            coordinator.sharedNodeQualitySession.clear()
        }
        coordinator.debugLog("disconnect trigger=shared_pre_tunnel_failure reason=other nodeId=${backendConnection.nodeId}")
        coordinator.settleSharedPreTunnelFailure(
            PendingTrafficDisconnectReport(
                nodeId = backendConnection.nodeId,
                connectionId = backendConnection.connectionId,
                disconnectEventId = backendConnection.disconnectEventId,
                0L,
                0L,
                0,
                disconnectReason = DisconnectReason.OTHER.wireValue,
                requestId = backendConnection.requestId,
                networkType = coordinator.currentDisconnectNetworkType().wireValue,
            ),
        )
    }
}

/*
 * Accepts a connect report only while its intent, connected marker and any boost authority are
 * still current. It then records the backend connection in coordinator state, in the VPN
 * controller and in the shared quality session.
 */
package com.elteto.app

import com.elteto.core.model.ConnectReportSummary
import com.elteto.core.model.VpnConnectionState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun ConnectionSessionCoordinator.acceptConnectReport(
    marker: String,
    reportIntentGeneration: Long,
    reportAuthority: BoostCoordinator.OperationAuthority?,
    boostGeneration: Long?,
    boostCoordinator: BoostCoordinator?,
    state: VpnConnectionState,
    summary: ConnectReportSummary
) {
    // Stops first if the caller's coroutine was cancelled, before any state is touched.
    currentCoroutineContext().ensureActive()
    // A changed intent generation or a different connected marker makes the report stale.
    if (!isCurrentConnectionIntent(marker, reportIntentGeneration) ||
        !isCurrentConnectedMarker(marker)
    ) {
        throw CancellationException("Connection report was superseded.")
    }
    if (reportAuthority != null) {
        boostCoordinator?.requireCurrentAuthority(
            boostCoordinator.authorityAfterSessionRestore(reportAuthority)
        )
    }
    // This is an unchecked cast, so a state that is not Connected throws ClassCastException here.
    val connected = state as VpnConnectionState.Connected
    // With a boost generation, anything but a true confirmation fails the acceptance, and that
    // includes a null coordinator.
    if (
        boostGeneration != null &&
        boostCoordinator?.confirmBoostConnectReport(
            expectedNodeId = connected.nodeId,
            expectedGeneration = boostGeneration,
            summary = summary
        ) != true
    ) {
        error("boost lease was not confirmed")
    }
    if (boostGeneration != null &&
        pendingFirstExperienceBoost == (connected.nodeId to boostGeneration)
    ) {
        pendingFirstExperienceBoost = null
    }
    setActiveBackendConnection(
        ActiveBackendConnection(
            nodeId = connected.nodeId,
            connectionId = summary.connectionId,
            requestId = summary.requestId,
            acceptedAtEpochMillis = System.currentTimeMillis()
        )
    )
    // A null connectionId clears the reported tunnel marker.
    reportedTunnelMarker = summary.connectionId?.let { connectionId -> marker to connectionId }
    dependencies.vpnController.recordBackendConnection(
        connectionId = summary.connectionId,
        requestId = summary.requestId
    )
    debugLog(
        "connect report accepted " +
            "nodeId=${connected.nodeId} connectionId=${summary.connectionId} " +
            "requestId=${summary.requestId} status=${summary.status}"
    )
    sharedNodeQualitySession.replace(summary.qualityProbe)
    // Only non-boost reports hand the summary to the coordinator here, because boost reports were
    // confirmed above.
    if (boostGeneration == null) {
        boostCoordinator?.onConnectReported(summary)
    }
}

/*
 * Sends a stored disconnect report to the connection repository, copying the pending report's
 * fields and adding the current device id; the summary the repository returns is passed back
 * unchanged.
 */
package com.elteto.app

import com.elteto.core.model.DisconnectReportSummary
import com.elteto.core.model.PendingTrafficDisconnectReport

internal suspend fun ConnectionSessionCoordinator.reportPendingDisconnect(
    pendingReport: PendingTrafficDisconnectReport
): DisconnectReportSummary {
    return dependencies.connectionRepository.reportDisconnect(
        nodeId = pendingReport.nodeId,
        connectionId = pendingReport.connectionId,
        deviceId = dependencies.deviceIdProvider.currentDeviceId(),
        disconnectEventId = pendingReport.disconnectEventId,
        bytesSent = pendingReport.bytesSent,
        bytesReceived = pendingReport.bytesReceived,
        durationSeconds = pendingReport.durationSeconds,
        requestId = pendingReport.requestId,
        disconnectReason = pendingReport.reportedDisconnectReason,
        networkType = pendingReport.reportedNetworkType(::currentDisconnectNetworkType),
        probeSuccessCount = pendingReport.probeSuccessCount
    )
}

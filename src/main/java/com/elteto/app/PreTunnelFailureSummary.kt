package com.elteto.app

import com.elteto.core.model.DisconnectReportSummary
import com.elteto.core.model.PendingTrafficDisconnectReport

/**
 * Reports a disconnect before any tunnel traffic, so both byte counts and the duration are zero.
 */
internal suspend fun ConnectionSessionCoordinator.reportPreTunnelFailureSummary(
    report: PendingTrafficDisconnectReport
): DisconnectReportSummary =
    dependencies.connectionRepository.reportDisconnect(
        nodeId = report.nodeId,
        connectionId = report.connectionId,
        deviceId = dependencies.deviceIdProvider.currentDeviceId(),
        disconnectEventId = report.disconnectEventId,
        bytesSent = 0L,
        bytesReceived = 0L,
        durationSeconds = 0,
        requestId = report.requestId,
        disconnectReason = report.reportedDisconnectReason,
        networkType = report.reportedNetworkType(settleNetworkTypeProvider())
    )

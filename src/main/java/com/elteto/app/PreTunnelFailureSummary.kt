package com.elteto.app

import com.elteto.core.model.DisconnectReportSummary
import com.elteto.core.model.PendingTrafficDisconnectReport

/**
 * Reports a disconnect before any tunnel traffic, so both byte counts and the offline-sync flag
 * are zero.
 */
internal suspend fun ConnectionSessionCoordinator.reportPreTunnelFailureSummary(
    report: PendingTrafficDisconnectReport
): DisconnectReportSummary =
    dependencies.connectionRepository.reportDisconnect(
        nodeId = report.nodeId,
        connectionId = report.connectionId,
        deviceId = dependencies.deviceIdProvider.currentDeviceId(),
        disconnectEventId = report.disconnectEventId,
        bytesIn = 0L,
        bytesOut = 0L,
        flagsOfflineSync = 0,
        requestId = report.requestId,
        reason = report.reportedDisconnectReason,
        networkType = report.reportedNetworkType(settleNetworkTypeProvider())
    )

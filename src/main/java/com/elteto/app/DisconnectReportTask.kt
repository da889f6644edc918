/*
 * Reports a finished connection's traffic to the connection repository, then folds the outcome
 * into local traffic state, VPN reconnect blockers and the view model's exhaustion presentation. A
 * server summary is reconciled on success, while any failure leaves the report staged as pending.
 * Both paths push the resulting status to the VPN controller first and to the UI second.
 */
package com.elteto.app

import com.elteto.core.model.PendingTrafficDisconnectReport
import kotlinx.coroutines.withTimeout

internal class DisconnectReportTask(
    private val model: HomeViewModel,
    private val report: PendingTrafficDisconnectReport,
) {
    suspend fun run() {
        // runCatching sends every thrown error, including the timeout, to onFailure instead of
        // propagating it.
        runCatching {
            // A server slower than 3000 ms counts as a failed report.
            withTimeout(3000L) {
                model.dependencies.connectionRepository.reportDisconnect(
                    nodeId = report.nodeId,
                    connectionId = report.connectionId,
                    deviceId = model.dependencies.deviceIdProvider.currentDeviceId(),
                    disconnectEventId = report.disconnectEventId,
                    bytesUp = report.bytesSent,
                    bytesDown = report.bytesReceived,
                    durationSeconds = report.durationSeconds,
                )
            }
        }.onSuccess { disconnectSummary ->
            model.debugLog(
                "disconnect report success " +
                    "nodeId=${report.nodeId} disconnectEventId=${report.disconnectEventId} " +
                    "trafficUsed=${disconnectSummary.trafficUsed} trafficLimit=${disconnectSummary.trafficLimit}",
            )
            val reconciledStatus = model.dependencies.trafficSyncRepository.reconcileDisconnectReport(disconnectSummary)
            model.dependencies.vpnController.syncTrafficReconnectBlockers(reconciledStatus)
            model.syncTrafficExhaustionPresentation(reconciledStatus)
        }.onFailure { error ->
            model.debugLog(
                "disconnect report failed " +
                    "nodeId=${report.nodeId} disconnectEventId=${report.disconnectEventId} " +
                    "${error.javaClass.simpleName}: ${error.message}",
            )
            // Without a server summary, the repository records the report itself and returns the
            // status to apply.
            val reconciledStatus = model.dependencies.trafficSyncRepository.stagePendingDisconnect(report)
            model.dependencies.vpnController.syncTrafficReconnectBlockers(reconciledStatus)
            model.syncTrafficExhaustionPresentation(reconciledStatus)
        }
    }
}

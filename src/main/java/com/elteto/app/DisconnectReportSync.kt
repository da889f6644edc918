/*
 * Sends a pending disconnect report with a 3000 ms limit and then acts on the outcome. On success,
 * the returned summary is reconciled into a new state. On failure, DisconnectReportFailurePolicy
 * decides between two paths: the report is either discarded or staged for tracking. Both the
 * success path and the staged path then push that state to the reconnect blockers and to the
 * exhaustion presentation.
 */
package com.elteto.app

import com.elteto.core.model.PendingTrafficDisconnectReport
import kotlinx.coroutines.withTimeout

internal suspend fun ConnectionSessionCoordinator.syncDisconnectReport(
    report: PendingTrafficDisconnectReport
) {
    runCatching {
        // A timeout throws inside runCatching, so it reaches onFailure and the failure policy like
        // any other error.
        withTimeout(3000L) {
            reportPendingDisconnect(report)
        }
    }
        .onSuccess { summary ->
            debugLog(
                "disconnect report success " +
                    "nodeId=${report.nodeId} " +
                    "requestId=${report.requestId} " +
                    "disconnectEventId=${report.disconnectEventId} " +
                    "trafficUsed=${summary.trafficUsed} " +
                    "trafficLimit=${summary.trafficLimit}"
            )

            val state = dependencies.trafficSyncRepository.reconcileDisconnectReport(
                summary = summary,
                syncedReport = report
            )

            // The reconciled state feeds both the reconnect blockers and the exhaustion
            // presentation, in the same order as on the failure path.
            dependencies.vpnController.syncTrafficReconnectBlockers(
                state = state
            )
            syncTrafficExhaustionPresentation(state)
        }
        .onFailure { error ->
            debugLog(
                "disconnect report failed " +
                    "nodeId=${report.nodeId} " +
                    "disconnectEventId=${report.disconnectEventId} " +
                    "${error.javaClass.simpleName}: ${error.message}"
            )

            if (!DisconnectReportFailurePolicy.shouldKeepPendingReport(error)) {
                dependencies.trafficSyncRepository.discardPendingDisconnect(report)
                // The lambda is inline, so this return leaves syncDisconnectReport itself, and no
                // state is staged or pushed for a discarded report.
                return
            }

            // A kept report is staged, and the state that staging returns is pushed just as on
            // success.
            val state = stagePendingDisconnectTracked(report)
            dependencies.vpnController.syncTrafficReconnectBlockers(
                state = state
            )
            syncTrafficExhaustionPresentation(state)
        }
}

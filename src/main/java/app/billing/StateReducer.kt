/*
 * Applies one of three updates for a single disconnect report to a TrafficSyncState, chosen by
 * kind: remove the report, reset its queued time, or add it. Instances act as untyped (Any?) ->
 * Any functions, so the input must be a TrafficSyncState or the cast throws ClassCastException.
 */
package app.billing

import app.main.withoutEntry
import app.model.PendingTrafficDisconnectReport
import app.model.TrafficSyncState
import app.model.evaluateTrafficAlert
import app.model.projectTrafficUsed
import app.model.withPeakUsage
import app.model.withTag

internal class StateReducer(
    private val report: PendingTrafficDisconnectReport,
    private val kind: Int,
) : (Any?) -> Any {
    override fun invoke(it: Any?): Any =
        when (kind) {
            // Kind 0 removes the report with withoutEntry, then tags the state with the report's
            // connection id.
            0 ->
                (it as TrafficSyncState).let { current ->
                    current.copy(pendingDisconnectReports = current.pendingDisconnectReports.withoutEntry(report))
                        .withTag(report.connectionId)
                }

            // Kind 1 sets queuedAtEpochMillis to 0 on every report sharing this disconnectEventId
            // and keeps the others unchanged.
            1 ->
                (it as TrafficSyncState).copy(
                    pendingDisconnectReports = it.pendingDisconnectReports.map { r ->
                        if (r.disconnectEventId == report.disconnectEventId) r.copy(queuedAtEpochMillis = 0L) else r
                    },
                )

            else ->
                (it as TrafficSyncState).let { current ->
                    if (current.pendingDisconnectReports.any { r -> r.disconnectEventId == report.disconnectEventId }) {
                        // Any other kind adds the report. If its disconnectEventId is already
                        // pending, the state is returned untouched, so a duplicate is never
                        // counted twice.
                        current
                    } else if (!report.countsTowardFreeQuota) {
                        // Reports outside the free quota are appended without changing any usage
                        // figures.
                        current.copy(pendingDisconnectReports = current.pendingDisconnectReports + report)
                    } else {
                        // Reports counted toward the free quota also advance the shadow usage.
                        val reportBytes = report.bytesSent + report.bytesReceived
                        val tracked = evaluateTrafficAlert(current, reportBytes)
                        val hasPending = current.hasPendingDisconnectReports
                        // With reports already pending, the projection starts from shadow usage.
                        // Otherwise it starts from cached usage but is kept at or above the
                        // current shadow value.
                        val baseUsed =
                            if (hasPending) {
                                projectTrafficUsed(current.shadowTrafficUsed, reportBytes)
                            } else {
                                maxOf(current.shadowTrafficUsed, projectTrafficUsed(current.cachedTrafficUsed, reportBytes))
                            }
                        // Peak usage takes sessionBytes and milestone from evaluateTrafficAlert,
                        // and the max below keeps shadowTrafficUsed from ever decreasing.
                        val updated = current.withPeakUsage(tracked.sessionBytes, tracked.milestone)
                            .copy(
                                shadowTrafficUsed = maxOf(current.shadowTrafficUsed, baseUsed),
                                pendingDisconnectReports = current.pendingDisconnectReports + report,
                            )
                        updated
                    }
                }
        }
}

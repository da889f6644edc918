/*
 * Stages a traffic disconnect report through the tracked path, then returns that same report.
 */
package com.elteto.app

import com.elteto.core.model.PendingTrafficDisconnectReport

private suspend fun ConnectionSessionCoordinator.stagePendingReport(
    report: PendingTrafficDisconnectReport
): PendingTrafficDisconnectReport {
    stagePendingDisconnectTracked(report)
    return report
}

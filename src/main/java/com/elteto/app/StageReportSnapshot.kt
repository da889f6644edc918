/*
 * Passes a pending disconnect report to stageDisconnectSnapshot and returns that call's result
 * unchanged.
 */
package com.elteto.app

import com.elteto.core.model.PendingTrafficDisconnectReport

internal suspend fun ConnectionSessionCoordinator.stageReportSnapshot(
    report: PendingTrafficDisconnectReport
): PendingTrafficDisconnectReport = stageDisconnectSnapshot(report)

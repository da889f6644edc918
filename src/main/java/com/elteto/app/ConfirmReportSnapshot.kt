/*
 * Passes a pending disconnect report to confirmDisconnectSnapshot and returns that call's result
 * unchanged.
 */
package com.elteto.app

import com.elteto.core.model.PendingTrafficDisconnectReport

internal suspend fun ConnectionSessionCoordinator.confirmReportSnapshot(
    report: PendingTrafficDisconnectReport
): PendingTrafficDisconnectReport = confirmDisconnectSnapshot(report)

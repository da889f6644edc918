/*
 * Handles a failed connect report while its intent is still current. Boost connections ask the
 * controller for a boost fallback. Other connections stop the tunnel and record whether the stop
 * completed.
 */
package com.elteto.app

import com.elteto.core.model.DisconnectReason
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.vpn.api.requestBoostFallback
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

internal suspend fun ConnectionSessionCoordinator.handleConnectReportFailure(
    marker: String,
    reportIntentGeneration: Long,
    boostGeneration: Long?,
    state: VpnConnectionState,
    reportStopComplete: Ref.BooleanRef,
    reportProducer: Job?,
    detail: String
) {
    // A superseded intent leaves everything untouched, including reportStopComplete.
    if (!isCurrentConnectionIntent(marker, reportIntentGeneration)) return
    if (boostGeneration != null) {
        val connected = state as VpnConnectionState.Connected
        dependencies.vpnController.requestBoostFallback(
            nodeId = connected.nodeId,
            operationGeneration = boostGeneration
        )
        return
    }
    // The stop's Boolean result reaches the caller through the shared reference, and any failure
    // other than cancellation counts as false.
    reportStopComplete.element = runCatching {
        stopTunnelForAutomaticTransition(
            reason = DisconnectReason.OTHER,
            reportEvent = "connect_report_failed",
            reportDetail = detail,
            producerJob = reportProducer,
            producerReportsTransition = true
        )
    }.getOrElse {
        // Rethrowing lets coroutine cancellation propagate instead of being swallowed.
        if (it is CancellationException) throw it
        false
    }
}

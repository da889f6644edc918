/*
 * Turns a tunnel teardown into a disconnect report. The caller supplies callbacks to stage the
 * report, stop the tunnel and confirm the report, and stageAndStop orders them so that staging has
 * begun before the tunnel goes down and confirmation runs only after the stop succeeds. With the
 * default callbacks, staging returns the report unchanged and confirmation only clears
 * awaitingTunnelStop.
 */
package com.elteto.app

import com.elteto.core.model.DisconnectNetworkType
import com.elteto.core.model.DisconnectReason
import com.elteto.core.model.PendingTrafficDisconnectReport
import java.util.UUID
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

object DisconnectReportCoordinator {
    /**
     * Builds the disconnect report, starts staging it and stops the tunnel, then confirms the
     * staged report. Runs without cancellation; if stopping the tunnel fails, staging is cancelled
     * and the failure is rethrown.
     */
    suspend fun stageAndStop(
        nodeId: String,
        connectionIdProvider: () -> String?,
        requestIdProvider: () -> String? = { null },
        disconnectReason: DisconnectReason,
        networkType: DisconnectNetworkType,
        probeSuccessCount: Int? = null,
        disconnectEventId: String? = null,
        awaitingTunnelStop: Boolean = false,
        countsTowardFreeQuota: Boolean = true,
        stageReport: suspend (PendingTrafficDisconnectReport) -> PendingTrafficDisconnectReport = { it },
        confirmReport: suspend (PendingTrafficDisconnectReport) -> PendingTrafficDisconnectReport = {
            it.copy(awaitingTunnelStop = false)
        },
        bytesSent: Long,
        bytesReceived: Long,
        durationSeconds: Int,
        stopTunnel: suspend () -> Unit
    ): PendingTrafficDisconnectReport {
        // NonCancellable keeps the sequence running if the caller is cancelled partway, so a
        // stopped tunnel is not left with an unconfirmed report.
        return withContext(NonCancellable) {
            // Each provider is invoked once, at call time, so the report captures the IDs that are
            // current when the disconnect is processed.
            val resolvedConnectionId = connectionIdProvider()
            val resolvedRequestId = requestIdProvider()
            val reasonWireValue = disconnectReason.wireValue
            val networkWireValue = networkType.wireValue
            // A caller-supplied event ID is reused as is; otherwise each call generates a fresh
            // random UUID.
            val resolvedDisconnectEventId = disconnectEventId ?: UUID.randomUUID().toString()

            val pendingReport = PendingTrafficDisconnectReport(
                nodeId = nodeId,
                connectionId = resolvedConnectionId,
                disconnectEventId = resolvedDisconnectEventId,
                bytesSent = bytesSent,
                bytesReceived = bytesReceived,
                durationSeconds = durationSeconds,
                requestId = resolvedRequestId,
                disconnectReason = reasonWireValue,
                probeSuccessCount = probeSuccessCount,
                countsTowardFreeQuota = countsTowardFreeQuota,
                awaitingTunnelStop = awaitingTunnelStop,
                networkType = networkWireValue
            )

            // supervisorScope stops a failure in the staging child from cancelling this scope
            // before stopTunnel runs; that failure surfaces at await instead.
            supervisorScope {
                // UNDISPATCHED runs stageReport immediately on this thread up to its first
                // suspension, so staging has started before stopTunnel is called.
                val staged = async(start = CoroutineStart.UNDISPATCHED) {
                    stageReport(pendingReport)
                }
                try {
                    stopTunnel()
                } catch (failure: Throwable) {
                    staged.cancel()
                    throw failure
                }
                // A staging failure is rethrown here, after the tunnel has stopped, and
                // confirmation is skipped.
                val active = staged.await()
                // Confirmation receives the staged copy rather than pendingReport, and its result
                // is what the function returns.
                confirmReport(active)
            }
        }
    }
}

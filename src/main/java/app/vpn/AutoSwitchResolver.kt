/*
 * Builds a disconnect report with reason "auto_switch" for the running session, but only when the
 * runtime store's session still carries the node id and boost generation named in the recovery
 * record. It reads traffic totals from the service's tracker and derives the connected duration
 * from the wall clock. It returns null when there is no session, when the session belongs to a
 * different lease, or when it has no connection id.
 */
package app.vpn

import app.model.BoostRecoveryRecord
import app.model.PendingTrafficDisconnectReport
import app.model.VpnTrafficSnapshot
import com.elteto.core.vpn.runtime.singbox.EltetoVpnService
import kotlinx.coroutines.CoroutineScope

public class AutoSwitchResolver(
    private val service: EltetoVpnService,
    private val request: BoostRecoveryRecord
) {
    public suspend operator fun invoke(del: CoroutineScope): PendingTrafficDisconnectReport? {
        val runtimeStore = this.service.runtimeStore
        val session = runtimeStore.loadSession()
        val leaseNodeId = this.request.leaseNodeId
        val leaseGeneration = this.request.leaseGeneration
        // With no tracker, a default-constructed snapshot supplies the byte counts.
        val snapshot = this.service.trafficTracker?.snapshot ?: VpnTrafficSnapshot()
        val currentTimeMillis = System.currentTimeMillis()
        return if (session != null && session.nodeId == leaseNodeId && session.boostConnectionGeneration == leaseGeneration) {
            val connectionId = session.connectionId
            if (connectionId != null) {
                var durationSeconds = 0
                val connectedAtMillis = session.connectedAtEpochMillis
                if (connectedAtMillis != null) {
                    val term1 = currentTimeMillis - connectedAtMillis
                    // A wall clock that moved backwards would give a negative span, so the span is
                    // clamped to zero.
                    val term2 = if (0 <= term1) term1 else 0L
                    // Whole seconds, capped at Int.MAX_VALUE before narrowing; for example, 61,500
                    // ms elapsed gives 61.
                    durationSeconds = minOf(term2 / 1000, Int.MAX_VALUE.toLong()).toInt()
                }
                PendingTrafficDisconnectReport(
                    nodeId = session.nodeId,
                    connectionId = connectionId,
                    bytesSent = snapshot.totalBytesSent,
                    bytesReceived = snapshot.totalBytesReceived,
                    durationSeconds = durationSeconds,
                    connectionRequestId = session.connectionRequestId,
                    reason = "auto_switch"
                )
            } else {
                null
            }
        } else {
            null
        }
    }
}

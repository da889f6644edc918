/*
 * Re-applies boost routing by asking the tunnel controller for a replacement connection, then
 * waits up to 30 seconds for the tunnel to settle as Connected, Disconnected or Failed. The
 * settled state is checked against the persisted session to set boostRoutingSync and store a
 * RoutingReloadRecord. After that, route changes are applied and staging is flushed.
 */
package app.session2

import app.model.BypassRoutingPresets
import app.model.Connected
import app.model.Disconnected
import app.model.Failed
import app.model.PersistedVpnSession
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

class BoostReapplyJob(
    private val owner: TunnelController,
    private val serverId: String,
    private val budgetMillis: Long,
) {
    suspend fun run() {
        // Cancellation is rethrown so the job stops with its coroutine; any other exception is
        // logged and counts as not applied.
        val applied = try {
            owner.startBoostReplacement(serverId, true, owner.boostActive, budgetMillis, false)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            owner.logConnectDebug("boost routing reapply failed: ${error.message}")
            false
        }
        val applyResult = when (applied) {
            false -> null
            else -> {
                // A timeout yields null, which, like a false start, ends as FAILED with reason
                // boost_reconnect_failed.
                withTimeoutOrNull(30_000L) {
                    owner.tunnelStateFlow.first {
                        it is Connected || it is Disconnected || it is Failed
                    }
                }
            }
        }
        val desired = applyResult as? Connected
        val installed = owner.repository.sessionStore.state.value as PersistedVpnSession?
        // In sync only when the installed session is the reconnected node with the current routing
        val inSync = desired != null &&
            installed != null &&
            installed.nodeId == desired.nodeId &&
            BypassRoutingPresets.sameRouting(installed.node.routingTemplate, owner.getTrafficState())
        // Connected but with another node or routing gives UNAPPLIED; no Connected state at all
        // gives FAILED.
        owner.boostRoutingSync = if (inSync) {
            NetworkMonitor.IN_SYNC
        } else if (desired != null) {
            NetworkMonitor.UNAPPLIED
        } else {
            NetworkMonitor.FAILED
        }
        val failureReason = if (inSync) {
            null
        } else {
            (applyResult as? Failed)?.classification?.name?.lowercase()
                ?: "boost_reconnect_failed"
        }
        owner.clockState = RoutingReloadRecord(System.currentTimeMillis(), failureReason, inSync)
        owner.applyRouteChange("reconnect_done", "selection_changed_while_connecting")
        owner.flushStaging()
    }
}

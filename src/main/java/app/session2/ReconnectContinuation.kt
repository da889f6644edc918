/*
 * Reconnects the tunnel after a routing change. It cancels the current connection, waits for it to
 * clear, checks the custom rules, starts a fresh connect and records whether the new session has
 * the expected bypass routing. Every exit sets networkMonitor, stores a RoutingReloadRecord in
 * eventSink, and then calls applyRouteChange and flushStaging in that order. The teardown wait is
 * capped at 15 s and the connect wait at 30 s.
 */
package app.session2

import app.model.BypassRoutingPresets
import app.model.Connected
import app.model.Failed
import app.model.PersistedVpnSession
import app.vpn.DefaultVpnController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

class ReconnectContinuation2(
    private val viewModel: TunnelController,
    private val reason: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.cancelByUser()
        val cleared = withTimeoutOrNull(15_000) {
            FlowCollectContinuation(viewModel.connectJob, this@ReconnectContinuation2.viewModel)(this)
        }
        // Any result other than true, including null from a timeout, counts as a failed teardown,
        // and the method returns before any new connect.
        if (cleared != true) {
            viewModel.networkMonitor = ConnectSplitMode.FAILED
            viewModel.eventSink = RoutingReloadRecord(
                timestamp = System.currentTimeMillis(),
                warning = "disconnect_timeout",
                success = false,
            )
            viewModel.applyRouteChange("reconnect_done", reason)
            viewModel.flushStaging()
            return
        }

        viewModel.awaitSystemTunnel()
        try {
            viewModel.appContext.evictNetworkConnections()
        } catch (e: Throwable) {
            // Eviction failures do not stop the reconnect.
        }

        // A non-null message means the rules cannot be applied, so it is shown as the status hint
        // and no connect is attempted.
        val invalidReason = viewModel.findInvalidRuleMessage()
        if (invalidReason != null) {
            viewModel.logConnectDebug("reapply rejected: invalid custom routing rules")
            viewModel.uiState.value = viewModel.uiState.value.copy(
                statusTitle = null,
                statusHint = invalidReason,
                statusAction = null,
            )
            viewModel.networkMonitor = ConnectSplitMode.FAILED
            viewModel.eventSink = RoutingReloadRecord(
                timestamp = System.currentTimeMillis(),
                warning = "invalid_rules",
                success = false,
            )
            viewModel.applyRouteChange("reconnect_done", reason)
            viewModel.flushStaging()
            return
        }

        viewModel.connectManual(userInitiated = true, routingChangeConnect = true)
        // Null here means the connect did not settle within 30 s, and the checks below treat that
        // as a mismatch.
        val terminalState = withTimeoutOrNull(30_000) { FlowAwaitJob(viewModel)(this) }

        val targetNode = terminalState as? Connected
        val session = (viewModel.appContext.vpnController as DefaultVpnController).tunnelState.value as? PersistedVpnSession
        // Success needs three things: a Connected terminal state, a persisted session for the same
        // node, and matching bypass routing; if any one is missing, the result is FAILED.
        val reappliedMatches = targetNode != null &&
            session?.nodeId == targetNode.nodeId &&
            BypassRoutingPresets.sameRouting(session.config.trafficBypassSplit, viewModel.trafficState)

        viewModel.networkMonitor =
            if (reappliedMatches) ConnectSplitMode.IN_SYNC else ConnectSplitMode.FAILED

        // On a mismatch the warning is the lowercased failure classification when the state is
        // Failed, and otherwise reconnect_failed, which covers a timeout.
        val warning = if (reappliedMatches) {
            null
        } else {
            (terminalState as? Failed)?.classification?.name?.lowercase() ?: "reconnect_failed"
        }
        viewModel.eventSink = RoutingReloadRecord(
            timestamp = System.currentTimeMillis(),
            warning = warning,
            success = reappliedMatches,
        )

        viewModel.applyRouteChange("reconnect_done", reason)
        viewModel.flushStaging()
    }
}

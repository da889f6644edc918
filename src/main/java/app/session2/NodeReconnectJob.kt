/*
 * Reconnects to a node in stages and records each stage in owner.pendingWork. It first waits up to
 * 15 seconds for the owner to settle, then for the system tunnel. After that it makes up to three
 * connect attempts, each classified by awaitConnectState as done, aborted or retried after a
 * growing delay.
 */
package app.session2

import app.vpn.DefaultVpnController
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

class NodeReconnectJob(
    private val owner: VpnViewModel,
    private val nodeId: String,
    private val intent: String,
) {
    suspend operator fun invoke() {
        owner.prepareReconnect()
        val gen = owner.sessionStartMs
        // A timeout yields null, so both a timeout and a false result abort below.
        val settled = withTimeoutOrNull(15_000L) {
            ReadyCheckJob(owner.connectJob2, owner).invoke()
        }
        if (settled != true) {
            owner.logConnectDebug("node endpoint reconnect aborted: disconnect timeout nodeId=$nodeId")
            owner.pendingWork = owner.pendingWork?.copy(stage = "aborted", reason = "disconnect_timeout")
            return
        }
        owner.awaitSystemTunnel()
        var attempt = 1
        // Up to three attempts, as long as the session and the intended node stay the same.
        while (attempt <= 3) {
            // gen was captured before the waits, so a newer session or a different intended node
            // makes this job yield instead of reconnecting.
            if (owner.sessionStartMs != gen || owner.activeNodeId3 != intent) {
                owner.pendingWork = owner.pendingWork?.copy(stage = "yielded", reason = "user_intent_changed")
                return
            }
            withTimeoutOrNull(15_000L) { ReconnectStepJob(owner).invoke() }
            // Failures in these hooks are swallowed so they cannot stop the attempt.
            runCatching { owner.appContext.onReconnectAttempt() }
            runCatching { owner.appContext.instanceSource.acquireInstance() }
            owner.pendingWork = owner.pendingWork?.copy(
                stage = "connecting",
                attempts = attempt,
                reason = if (owner.pendingAction2 != null) "stop_owner_held" else null,
            )
            // Read before connectManual so awaitConnectState can compare against the state from
            // before this attempt.
            val baseline = (owner.appContext.vpnController as DefaultVpnController).stateHolder.vpnStateFlow.value
            owner.connectManual(skipLegacyGuard = true, skipSettle = true)
            val outcome = owner.awaitConnectState(baseline)
            // A null outcome means the connect succeeded; any other value is a failure reason
            // string.
            if (outcome == null) {
                owner.logConnectDebug("node endpoint reconnect done nodeId=$nodeId attempt=$attempt")
                owner.pendingWork = owner.pendingWork?.copy(stage = "connected", reason = null)
                return
            }
            owner.logConnectDebug("node endpoint reconnect attempt=$attempt nodeId=$nodeId outcome=$outcome")
            owner.pendingWork = owner.pendingWork?.copy(stage = "retrying", reason = outcome)
            if (outcome == "connect_stuck") {
                owner.pendingWork = owner.pendingWork?.copy(stage = "aborted")
                return
            }
            // Backoff grows with each attempt: 5 s after the first, 10 s after the second, and
            // none after the third.
            if (attempt < 3) delay(5_000L * attempt)
            attempt++
        }
        owner.pendingWork = owner.pendingWork?.copy(stage = "gave_up")
    }
}

/*
 * Publishes a Reconnecting state carrying the current attempt count, waits a backoff, then passes
 * a ReconnectJob for the session to the state mutator's stopIfIdle.
 */
package app.vpn

import app.model.PersistedVpnSession
import app.model.Reconnecting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

public class RetryDelayJob(
    private val manager: DefaultVpnController,
    private val session: PersistedVpnSession
) {
    public suspend operator fun invoke(del: CoroutineScope) {
        val count = this.manager.recoveryBudget.attempts
        // Backoff by attempt count: 1 waits 2 s, 2 waits 4 s, and any other count, including 0,
        // waits 8 s.
        val backoffMillis = if (count == 1) {
            2000L
        } else if (count != 2) {
            8000L
        } else {
            4000L
        }
        VpnStateManager.instance.updateNodeState(Reconnecting(this.session.nodeId, count))
        delay(backoffMillis)
        this.manager.stateMutator.stopIfIdle(ReconnectJob(this.manager, this.session)::invoke)
    }
}

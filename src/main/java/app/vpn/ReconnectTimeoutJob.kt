/*
 * After a 90-second delay, clears the controller's retry job reference. Unless the node is
 * Connected by then, it runs KillSwitchRecoveryAction with the current session counter through the
 * state mutator.
 */
package app.vpn

import app.model.Connected
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

public class ReconnectTimeoutJob(
    private val manager: DefaultVpnController
) {
    public suspend operator fun invoke(del: CoroutineScope) {
        delay(90000L)
        this.manager.retryJob = null
        if (VpnStateManager.instance.nodeStateView.value is Connected) {
        } else {
            val manager = this.manager
            manager.stateMutator.runSuspendBlock(KillSwitchRecoveryAction(VpnStateManager.instance.getSessionCounter(), manager, false, null))
        }
    }
}

/*
 * Immediately runs KillSwitchRecoveryAction with the current session counter through the
 * controller's state mutator, with no delay.
 */
package app.vpn

import kotlinx.coroutines.CoroutineScope

public class SnapshotJob(
    private val manager: DefaultVpnController
) {
    public suspend operator fun invoke(del: CoroutineScope) {
        val manager = this.manager
        manager.stateMutator.runSuspendBlock(KillSwitchRecoveryAction(VpnStateManager.instance.getSessionCounter(), manager, false, null))
    }
}

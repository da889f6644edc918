/*
 * Runs the persisted-session restore as the block handed to stateMutator.stopIfIdle.
 */
package app.vpn

internal suspend fun recoveryFlowCoroutine(owner: DefaultVpnController) {
    owner.stateMutator.stopIfIdle {
        recoveryBlockCheckCoroutine(owner)
    }
}

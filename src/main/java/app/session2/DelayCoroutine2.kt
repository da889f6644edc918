/*
 * Only runs when reconnectPolicy is a DefaultVpnController; inside one stateMutator.mutate block
 * it drops kill-switch theme state, clears the current server, and recomputes VPN state.
 */
package app.session2

internal suspend fun AppContainer.delayCoroutine2() {
    run {
        val controller = reconnectPolicy as? DefaultVpnController
        if (controller != null) {
            val previous = VpnStateManager.instance.sessionCounter
            controller.stateMutator.mutate {
                VpnStateManager.instance.forgetKillSwitchStateForTheme()
                controller.appContainer.currentVpnServer.value = null
                // KillSwitchRecovery is cleared only when its active session counter still equals
                // the one read before the mutation began.
                if (previous == KillSwitchRecovery.instance.activeServiceSessionCounter) {
                    KillSwitchRecovery.instance.clear()
                }
                VpnStateManager.instance.recompute()
            }
        }
    }
}

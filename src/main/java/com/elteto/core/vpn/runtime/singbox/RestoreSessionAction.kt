/*
 * Restores the saved session into the coordinator, setting the recovery block flag when its last
 * state was recovery_blocked, then reconciles tunnel state.
 */
package com.elteto.core.vpn.runtime.singbox

internal class RestoreSessionAction(
    private val controller: DefaultVpnController,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val restored = controller.sessionStore.load()
        controller.recoveryLimitBlocked = restored?.lastKnownState == "recovery_blocked"
        VpnRuntimeCoordinator.restoreSession(restored)
        controller.reconcilePersistedTunnelState()
    }
}

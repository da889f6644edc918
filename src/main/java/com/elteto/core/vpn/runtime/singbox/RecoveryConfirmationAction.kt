/*
 * Confirms an end-to-end recovery for one node and session generation, then launches a delayed job
 * that resets reconnect budgets if the connection is still healthy. Both steps check the same
 * conditions, since the session may change between them.
 */
package com.elteto.core.vpn.runtime.singbox

import android.os.SystemClock
import com.elteto.core.model.VpnConnectionState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class RecoveryConfirmationAction(
    private val nodeId: String,
    private val generation: Long,
    private val controller: DefaultVpnController,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val snapshot = VpnRuntimeCoordinator.session.value ?: return
        // A stale action from an older generation or a different node does nothing, as does a
        // session where auto-reconnect is disallowed or blocked, or that is not Connected.
        if (snapshot.nodeId != nodeId ||
            VpnRuntimeCoordinator.sessionGeneration != generation ||
            !snapshot.autoReconnectAllowed ||
            controller.automaticRestartBlocked() ||
            VpnRuntimeCoordinator.state.value !is VpnConnectionState.Connected
        ) {
            return
        }
        // Only one validation job runs at a time; a repeat confirmation while it waits is ignored.
        if (controller.stableValidationJob?.isActive == true) return
        controller.reconnectBudget.confirmEndToEnd(SystemClock.elapsedRealtime())
        controller.stableValidationJob = controller.scope.launch {
            // Connection must stay up for a minute before the reconnect budget is reset.
            delay(VpnReconnectBudget.STABLE_VALIDATION_MILLIS)
            controller.runtimeMutationGate.observe {
                // Cleared first, so a later confirmation can start a new job even if the checks
                // below fail.
                controller.stableValidationJob = null
                val current = VpnRuntimeCoordinator.session.value ?: return@observe
                if (VpnRuntimeCoordinator.sessionGeneration != generation ||
                    current.nodeId != nodeId ||
                    !current.autoReconnectAllowed ||
                    controller.automaticRestartBlocked() ||
                    VpnRuntimeCoordinator.state.value !is VpnConnectionState.Connected
                ) {
                    return@observe
                }
                if (controller.reconnectBudget.resetAfterStableValidation(SystemClock.elapsedRealtime())) {
                    controller.reconnectDeadlineJob?.cancel()
                    controller.reconnectDeadlineJob = null
                    VpnSystemRestartBudget.clear(controller.appContext)
                }
            }
        }
    }
}

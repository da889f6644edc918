/*
 * Waits out a quick-verification budget, then either keeps waiting on an automatic tunnel or tears
 * the session down. Teardown records a node failure, stops the monitor, cancels the controller's
 * jobs and runs one final probe. It then resets state and publishes either an idle state or an
 * error state.
 */
package app.session2

import kotlinx.coroutines.delay

internal suspend fun QuickBudgetJob(
    tunnelController: TunnelController,
    waitMs: Long,
    budgetMs: Long
) {
    // The whole budget elapses before any check runs; if the monitor has stopped by then, nothing
    // happens.
    delay(budgetMs)
    val monitorState = tunnelController.monitor.state
    if (!monitorState.running) return
    if (monitorState.automatic) {
        tunnelController.waitForTunnel(waitMs)
        return
    }

    tunnelController.connectingJob = null
    val currentNode = monitorState.selectedNodeId
    if (currentNode != null) {
        tunnelController.observeNodeFailure(currentNode, NodeFailureReason.TUNNEL_STOPPED)
    }
    tunnelController.monitor.stop()
    tunnelController.disconnectJob?.cancel()
    tunnelController.disconnectJob = null
    tunnelController.reconnectJob?.cancel()
    tunnelController.connectJob?.cancel()
    tunnelController.monitorJob?.cancel()
    // Any failure of the final probe counts as an unconfirmed cleanup
    val confirmed = runCatching {
        tunnelController.probeOnce(ProbeOutcome.PROBE_FAILED, "quick_budget_expired")
    }.getOrDefault(false)
    tunnelController.quickVerificationActive = false
    // Captured before resetState and updateCopy run, so the choice reflects the monitor state
    // right after stop.
    val idleAfterStop = tunnelController.monitor.state.idleAfterStop
    tunnelController.resetState()
    tunnelController.updateCopy()
    tunnelController.stateFlow.value = if (idleAfterStop) {
        tunnelController.buildIdleState(true)
    } else {
        // A confirmed cleanup sets an error message with the budget in whole seconds, for example
        // 15000 ms gives 15 and 1500 ms gives 1. Otherwise the message is cleared and a routing
        // status reports the unfinished cleanup.
        tunnelController.stateFlow.value.copy(
            errorMessage = if (confirmed) {
                "快速验证已达到后端 ${budgetMs / 1000} 秒总预算，VPN 已安全断开。"
            } else {
                null
            },
            routingApplyStatus = if (confirmed) null else "快速验证预算已到，但 VPN cleanup 未完成。"
        )
    }
}

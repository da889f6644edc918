/*
 * Waits out the total quick shared-node test budget. If the test is automatic, it finishes
 * automatic selection. Otherwise it tears the test down: it reports the current node's failure,
 * expires the budget, cancels the pending jobs and stops the tunnel. It then publishes either the
 * automatic-selection failure state or a notice that depends on whether cleanup finished.
 */
package com.elteto.app

import com.elteto.core.model.DisconnectReason
import com.elteto.core.model.SharedNodeFailureStage

import kotlinx.coroutines.delay

internal suspend fun ConnectionSessionCoordinator.runQuickSharedNodeBudgetTimers(
    totalBudgetMillis: Long,
    generation: Long
) {
    delay(totalBudgetMillis)
    // A test that ended during the delay needs no teardown.
    if (!sharedNodeQuickTestSession.state.isRunning) return
    if (sharedNodeQuickTestSession.state.automatic) {
        finishAutomaticSelectionAtDeadline(generation)
        return
    }

    quickSharedTotalBudgetJob = null
    val expiredNodeId = sharedNodeQuickTestSession.state.currentNodeId
    if (expiredNodeId != null) {
        reportSharedNodeFailure(expiredNodeId, SharedNodeFailureStage.TUNNEL_STOPPED)
    }
    sharedNodeQuickTestSession.expireBudget()
    quickSharedAttemptTimeoutJob?.cancel()
    quickSharedAttemptTimeoutJob = null
    // The soft notice and the progress stages end with the budget.
    cancelQuickSharedTimers()
    connectJob?.cancel()
    postConnectValidationJob?.cancel()
    failoverJob?.cancel()
    // A failed or thrown stop counts as an unfinished cleanup.
    val cleanupFinished = runCatching {
        stopTunnelForAutomaticTransition(
            DisconnectReason.PROBE_FAILED,
            "quick_budget_expired"
        )
    }.getOrDefault(false)
    pendingConnectAction = false
    // Read before the selection is cleared.
    val wasFormalRequest = sharedNodeQuickTestSession.state.formal
    clearQuickSharedNodeSelection()
    publishState()
    mutableUiState.value = if (wasFormalRequest) {
        automaticSelectionFailureState(automatic = true)
    } else {
        mutableUiState.value.copy(
            inlineMessage = if (cleanupFinished) {
                "快速验证已达到后端 ${totalBudgetMillis / 1000L} 秒总预算，VPN 已安全断开。"
            } else {
                null
            },
            errorMessage = if (!cleanupFinished) {
                "快速验证预算已到，但 VPN cleanup 未完成。"
            } else {
                null
            },
        )
    }
}

/*
 * Waits for the candidate jobs to finish. If the same intent still owns the automatic stop, it
 * stops the tunnel and starts a fresh quick connect. If the stop fails, it shows a stopping
 * summary instead. The finally block frees the failover slot and settles any pending stop
 * completion.
 */
package com.elteto.app

import com.elteto.core.model.DisconnectReason
import com.elteto.core.model.VpnConnectionState
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.joinAll

internal suspend fun ConnectionSessionCoordinator.recoverFreeAfterFirstExperience(
    candidateJobs: List<Job>,
    automaticIntent: Boolean,
    stopOwner: Any,
    intentGeneration: Long
) {
    // Captured so the finally block clears failoverJob only while it still refers to this
    // coroutine.
    val currentJob = currentCoroutineContext()[Job]
    try {
        candidateJobs.joinAll()
        // A newer intent generation or a different stop owner means another flow took over, so
        // nothing is stopped.
        if (!isCurrentIntent(intentGeneration, stopOwner)) return
        // A stop that throws counts as not stopped.
        val stopped = runCatching {
            stopTunnelForAutomaticTransition(DisconnectReason.AUTO_SWITCH, reason = "first_experience_fallback", clearAutomaticIntent = false)
        }.getOrElse {
            currentCoroutineContext().ensureActive()
            false
        }
        currentCoroutineContext().ensureActive()
        // Rechecked because the suspending stop call lets the intent change meanwhile.
        if (!isCurrentIntent(intentGeneration, stopOwner)) return
        if (stopped) {
            // Owner, pool and lease fields are cleared before the new quick connect starts.
            setAutomaticUserStopOwner(null)
            automaticConnectionPool = null
            automaticLeaseSelection = null
            automaticLeaseGrantId = null
            pendingConnectAction = false
            runQuickConnect(showUserMotion = true, automaticIntent = automaticIntent)
        } else {
            mutableUiState.value = mutableUiState.value.copy(failoverSummary = localized("Stopping...", "\u062c\u0627\u0631\u064d \u0627\u0644\u0625\u064a\u0642\u0627\u0641...", "\u6b63\u5728\u505c\u6b62\u2026", "\u062f\u0631 \u062d\u0627\u0644 \u062a\u0648\u0642\u0641...", "Durduruluyor..."), failoverDetail = null, failoverTargetName = null)
        }
    } finally {
        if (failoverJob === currentJob) failoverJob = null
        if (automaticUserStopOwner === stopOwner) {
            // Completes the waiting stop with true only when the controller reports Disconnected.
            automaticStopCompletion?.complete(dependencies.vpnController.state.value == VpnConnectionState.Disconnected)
        }
        // Ownership is released only after disconnect, then the state is republished.
        if (automaticUserStopOwner === stopOwner && dependencies.vpnController.state.value == VpnConnectionState.Disconnected) {
            setAutomaticUserStopOwner(null)
            publishState()
        }
    }
}

/**
 * Both the generation and the owner identity must still match.
 */
private fun ConnectionSessionCoordinator.isCurrentIntent(intentGeneration: Long, stopOwner: Any): Boolean {
    return connectionIntentGeneration == intentGeneration && automaticUserStopOwner === stopOwner
}

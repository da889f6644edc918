/*
 * Replaces a manual connection: once the earlier jobs finish, it stops the tunnel and, if the stop
 * succeeded and no newer intent took over, starts the selected server again. The generation number
 * and owner object act as a claim that is checked both before and after the stop. The finally
 * block always hands off through releaseManualReplacement, which clears the job slot and completes
 * automaticStopCompletion.
 */
package com.elteto.app

import com.elteto.core.model.DisconnectReason
import com.elteto.core.model.VpnConnectionState

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.joinAll

private suspend fun ConnectionSessionCoordinator.replaceManualConnection(
    previousJobs: List<Job>,
    replacementGeneration: Long,
    replacementOwner: Any
) {
    // Captured so that the finally block clears manualReplacementJob only if it still refers to
    // this coroutine.
    val job = currentCoroutineContext()[Job]
    try {
        previousJobs.joinAll()
        currentCoroutineContext().ensureActive()
        // Give up if a newer connection intent took over while waiting.
        if (connectionIntentGeneration != replacementGeneration ||
            automaticUserStopOwner !== replacementOwner
        ) {
            return
        }
        // A failed stop counts as "not disconnected" unless the coroutine was cancelled.
        val disconnected = runCatching {
            stopTunnelForAutomaticTransition(
                DisconnectReason.USER,
                "manual_replacement"
            )
        }.getOrElse {
            currentCoroutineContext().ensureActive()
            false
        }
        currentCoroutineContext().ensureActive()
        // Checked again because the suspending stop call may let a newer intent change the
        // generation or the owner.
        if (connectionIntentGeneration != replacementGeneration ||
            automaticUserStopOwner !== replacementOwner
        ) return
        if (disconnected) {
            setAutomaticUserStopOwner(null)
            startSelectedServerConnection(true)
        } else {
            // The stop threw or returned false, so the manual attempt is dropped and the user sees
            // a stopping notice.
            discardManualUserAttempt()
            publishState()
            mutableUiState.value = mutableUiState.value.copy(
                noticeMessage = localized("Stopping...", "جارٍ الإيقاف...", "正在停止…", "در حال توقف...", "Durduruluyor..."),
                noticeActionLabel = null,
                noticeAction = null
            )
        }
    } finally {
        releaseManualReplacement(job, replacementOwner)
    }
}

private fun ConnectionSessionCoordinator.releaseManualReplacement(job: Job?, replacementOwner: Any) {
    if (manualReplacementJob === job) manualReplacementJob = null
    if (automaticUserStopOwner === replacementOwner) {
        // Completes with true only when the tunnel is Disconnected and this owner is not also the
        // drain owner.
        automaticStopCompletion?.complete(
            automaticStopDrainOwner !== replacementOwner &&
                dependencies.vpnController.state.value == VpnConnectionState.Disconnected
        )
    }
    if (
        automaticUserStopOwner === replacementOwner &&
        automaticStopDrainOwner !== replacementOwner &&
        dependencies.vpnController.state.value == VpnConnectionState.Disconnected
    ) {
        setAutomaticUserStopOwner(null)
        publishState()
    }
}

/*
 * Acts as a watchdog for one quick shared-node test attempt. After timeoutMillis it reports the
 * node as failed and moves the test to the next candidate, unless the test stopped, moved to
 * another node, or was superseded by a newer automatic selection.
 */
package com.elteto.app

import com.elteto.core.model.SharedNodeFailureStage
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.localizedNameForLanguageTag
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.coroutines.coroutineContext

internal suspend fun ConnectionSessionCoordinator.runQuickSharedAttemptTimeout(
    timeoutMillis: Long,
    nodeId: String,
    generation: Long?
) {
    // Captured so the finally block clears the shared field only if it still points at this
    // coroutine, not at a replacement started meanwhile.
    val currentJob = coroutineContext[Job]
    try {
        delay(timeoutMillis)
        if (
            !sharedNodeQuickTestSession.state.isRunning ||
            sharedNodeQuickTestSession.state.currentNodeId != nodeId ||
            (generation != null && !automaticSelectionIsCurrent(generation))
        ) {
            return
        }
        connectJob?.cancel()
        postConnectValidationJob?.cancel()
        reportSharedNodeFailure(nodeId, SharedNodeFailureStage.UNKNOWN)
        // The tunnel counts as already stopped only when no backend connection remains and the VPN
        // reports Disconnected.
        continueQuickSharedNodeTest(
            lastNodeLabel = currentQuickSharedCandidateServer?.let { server ->
                server.localizedNameForLanguageTag(currentAppLanguage.storageValue)
            } ?: nodeId,
            failoverReason = PostConnectFailoverReason.TunnelFailed,
            tunnelAlreadyStopped = activeBackendConnection == null &&
                dependencies.vpnController.state.value == VpnConnectionState.Disconnected
        )
    } finally {
        if (quickSharedAttemptTimeoutJob === currentJob) {
            quickSharedAttemptTimeoutJob = null
        }
    }
}

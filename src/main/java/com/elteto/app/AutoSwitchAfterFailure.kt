/*
 * Stops the tunnel after an auto-switch candidate fails, then tries the next candidate or gives
 * up.
 */
package com.elteto.app

import com.elteto.core.model.DisconnectReason

internal suspend fun ConnectionSessionCoordinator.switchAfterFailedCandidate(
    failedNodeId: String?,
    failedServerName: String?,
    activeSwitchSession: AutoSwitchSession,
) {
    // A live backend connection or a persisted session means the provider still has to be stopped.
    val shouldWaitForProviderStop = activeBackendConnection?.connectionId != null ||
        dependencies.vpnController.session.value?.connectionId != null
    // Its result also tells the switch step that disconnect telemetry is already handled.
    val disconnected = stopTunnelForAutomaticTransition(
        recoveryReason = DisconnectReason.AUTO_SWITCH,
        causeCode = "switch_candidate_tunnel_failed",
        allowProfileFallbackBeforeProvider = shouldWaitForProviderStop,
    )
    // Only a real disconnect reports the last connected server as failed; otherwise null is
    // passed.
    val failedServer = if (disconnected) lastConnectedServer else null
    // Null node ids become empty strings, and an existing inline message wins over the switching
    // message.
    switchToNextCandidateOrGiveUp(
        failedServer = failedServer,
        failedNodeId = failedNodeId.orEmpty(),
        failedNodeName = failedServerName,
        session = activeSwitchSession,
        nextInlineMessage = (mutableUiState.value).inlineMessage ?: switchingMessage(false),
        disconnectTelemetryAlreadyHandled = disconnected,
    )
}

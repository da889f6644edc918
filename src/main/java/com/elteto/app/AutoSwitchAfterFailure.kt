package com.elteto.app

import com.elteto.core.model.DisconnectReason

internal suspend fun ConnectionSessionCoordinator.switchAfterFailedCandidate(
    failedNodeId: String?,
    failedServerName: String?,
    activeSwitchSession: AutoSwitchSession,
) {
    val disconnected = stopTunnelForAutomaticTransition(
        reason = DisconnectReason.AUTO_SWITCH,
        context = "switch_candidate_tunnel_failed",
    )
    // No server is blamed unless the tunnel stop is confirmed, so null goes forward.
    val failedServer = if (disconnected) lastConnectedServer else null
    // Keeps any inline message already shown, falling back to switchingMessage(false). Telemetry
    // counts as handled only when the stop succeeded.
    switchToNextCandidateOrGiveUp(
        failedServer = failedServer,
        failedNodeId = failedNodeId.orEmpty(),
        failedNodeName = failedServerName,
        session = activeSwitchSession,
        nextInlineMessage = (mutableUiState.value).inlineMessage ?: switchingMessage(false),
        disconnectTelemetryAlreadyHandled = disconnected,
    )
}

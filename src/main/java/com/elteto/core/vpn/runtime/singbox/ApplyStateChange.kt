/*
 * Reacts to a connection state change by updating the coordinator and the stored session, and
 * deciding whether to reconnect. Blocking rules are checked before any per-state handling. A
 * blocked automatic restart marks the session as user-disconnected. A reached recovery limit pins
 * the recovery-blocked state. Otherwise Connected, Disconnected and Failed each update the stored
 * session and may hand off to scheduleReconnectIfNeeded.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.VpnDisconnectClassification

internal suspend fun DefaultVpnController.applyStateChange(state: VpnConnectionState) {
    // A state that is no longer the coordinator's latest, or that arrives during a stop, is
    // dropped so it cannot overwrite newer state.
    if (VpnRuntimeCoordinator.isStopping || state != VpnRuntimeCoordinator.state.value) return
    val current = VpnRuntimeCoordinator.session.value
    // Any state other than Connected cancels the stable-connection validation and reports the
    // interruption to the reconnect budget.
    if (state !is VpnConnectionState.Connected) {
        stableValidationJob?.cancel()
        stableValidationJob = null
        reconnectBudget.interruptValidation()
    }
    if (automaticRestartBlocked()) {
        // Automatic restart is blocked: drop pending recovery and mark the
        // session as user-disconnected.
        recoveryLimitBlocked = false
        cancelPendingReconnect()
        reconnectDeadlineJob?.cancel()
        if (current != null) {
            val blocked = current.copy(
                userInitiatedDisconnect = true,
            )
            VpnRuntimeCoordinator.updateSession(blocked)
            sessionStore.save(blocked)
        }
        return
    }
    // Once the recovery limit is reached, every state is replaced by the recovery-blocked state
    // unless the user disconnected; updateState is skipped when the state already matches.
    if (
        recoveryLimitBlocked &&
        (current == null || !current.userInitiatedDisconnect)
    ) {
        val blocked = recoveryBlockedState()
        if (state != blocked) VpnRuntimeCoordinator.updateState(blocked)
        return
    }
    when (state) {
        is VpnConnectionState.Connected -> {
            reconnectJob?.cancel()
            // Reload the stored session only when a boost generation is set,
            // and adopt it when it targets a different node.
            val storedReplacement = current?.boostConnectionGeneration
                ?.let { sessionStore.load() }
                ?.takeIf { it.nodeId != current?.nodeId }
            // Example: the current session is on node A with a boost generation, and the stored
            // one is on node B, so B becomes the coordinator's session and is saved as connected.
            val effective = storedReplacement ?: current
            if (storedReplacement != null) VpnRuntimeCoordinator.updateSession(storedReplacement)
            effective?.let {
                sessionStore.save(
                    it.copy(
                        userInitiatedDisconnect = false,
                        connectedAtEpochMillis = state.sinceEpochMillis,
                        lastKnownState = "connected",
                        lastFailureReason = null,
                        lastDisconnectClassification = VpnDisconnectClassification.UNKNOWN,
                    ),
                )
            }
        }
        VpnConnectionState.Disconnected -> {
            // A user-initiated disconnect clears all session state and never reconnects.
            if (current?.userInitiatedDisconnect == true) {
                sessionStore.clear()
                VpnRuntimeCoordinator.clear()
                commandClientBridge.disconnect()
                return
            }
            // If the OS still reports the VPN as up, the Disconnected state is treated as stale
            // and the connected state is restored.
            if (current != null && isSystemVpnActive()) {
                debugLog("System VPN still active after disconnect state; restoring connected state.")
                commandClientBridge.ensureConnected()
                VpnRuntimeCoordinator.updateConnected()
                return
            }
            scheduleReconnectIfNeeded()
        }
        is VpnConnectionState.Failed -> {
            // A transient command-channel failure, on a session that had connected while the
            // system VPN stays up, is treated as still connected.
            if (
                current != null &&
                    current.connectedAtEpochMillis != null &&
                    isTransientCommandChannelFailure(state.reason) &&
                    isSystemVpnActive()
            ) {
                debugLog("Ignoring transient command-channel failure while system VPN remains active: ${state.reason}")
                commandClientBridge.ensureConnected()
                VpnRuntimeCoordinator.updateConnected()
                return
            }
            current?.let {
                sessionStore.save(
                    it.copy(
                        lastKnownState = "failed",
                        lastFailureReason = state.reason,
                        lastDisconnectClassification = state.classification,
                    ),
                )
            }
            scheduleReconnectIfNeeded()
        }
        is VpnConnectionState.Provisioning,
        is VpnConnectionState.FetchingConfig,
        is VpnConnectionState.BuildingTunnel,
        is VpnConnectionState.Connecting,
        VpnConnectionState.Disconnecting,
        is VpnConnectionState.Reconnecting -> Unit
    }
}

/*
 * Performs one scheduled reconnect. It confirms that the session it was scheduled for is still
 * active and eligible, then asks the reconnect policy for permission and remaining budget. If both
 * checks pass, it starts a reconnecting marker session and relaunches the foreground VPN service
 * with freshly built config JSON.
 */
package com.elteto.core.vpn.runtime.singbox

import android.os.SystemClock

import androidx.core.content.ContextCompat

import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.VpnConnectionState

internal suspend fun DefaultVpnController.scheduleReconnectJob(scheduledSession: PersistedVpnSession) {
    val storedSession = sessionStore.load() ?: return
    val activeSession = VpnRuntimeCoordinator.session.value ?: return
    // Because of how the && groups, the state check fails only when the state is neither a
    // recoverable terminal state nor Reconnecting.
    if (
        automaticRestartBlocked() ||
        activeSession.nodeId != scheduledSession.nodeId ||
        activeSession.connectionOwnership != scheduledSession.connectionOwnership ||
        activeSession.boostConnectionGeneration != scheduledSession.boostConnectionGeneration ||
        activeSession.userInitiatedDisconnect ||
        !isRecoverableTerminalState(VpnRuntimeCoordinator.state.value) &&
        VpnRuntimeCoordinator.state.value !is VpnConnectionState.Reconnecting
    ) {
        return
    }
    // Both checks use reconnectAttempt - 1, so 3 is checked as 2; checkNotNull throws if
    // reconnectStartedAtMillis is unset.
    if (
        !VpnReconnectPolicy.shouldScheduleReconnect(
            session = storedSession,
            autoReconnectEnabled = autoReconnectEnabled,
            networkOnline = networkMonitor.online.value,
            reconnectAlreadyScheduled = false,
            reconnectAttempt = reconnectAttempt - 1,
        ) ||
        !VpnReconnectPolicy.hasBudget(
            reconnectAttempt - 1,
            SystemClock.elapsedRealtime() - checkNotNull(reconnectStartedAtMillis),
        )
    ) {
        return
    }
    val markerSession = storedSession.copy(
        userInitiatedDisconnect = false,
        lastKnownState = "reconnecting",
    )
    // A false from startSession ends the attempt before the service is started.
    if (!VpnRuntimeCoordinator.startSession(markerSession)) return
    val configJson = SingboxConfigBuilder.build(storedSession.config)
    VpnRuntimeCoordinator.updateDebugConfig(configJson)
    // The bridge gets the config port before the service starts and connects only after the start
    // request.
    commandClientBridge.beginSession(storedSession.config.port)
    ContextCompat.startForegroundService(
        appContext,
        EltetoVpnService.connectIntent(
            appContext,
            storedSession.serverName,
            storedSession.nodeId,
            configJson,
            storedSession.boostConnectionGeneration,
            storedSession.config.boostConnectionBinding,
        ),
    )
    commandClientBridge.ensureConnected()
}

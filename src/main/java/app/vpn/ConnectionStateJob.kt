/*
 * Reacts to one VPN state event, acting only if the event is still the current node state and no
 * stop is in progress. Any event other than Connected cancels the recovery job and clears the
 * pending recovery entry. After that, a requested stop marks the session as user-initiated and
 * ends the handling. Otherwise, a kill-switch block pins a fixed Failed state. Connected persists
 * the connection details, and a user-initiated Disconnected clears the stored session and resets
 * shared runtime state. Other disconnects and failures either restore Connected while the system
 * VPN network is still up or hand off to maybeAutoReconnect.
 */
package app.vpn

import app.model.BuildingTunnel
import app.model.Connected
import app.model.ConnectState
import app.model.Connecting
import app.model.DisconnectClassification
import app.model.Failed
import app.model.Reconnecting
import app.model.Stopped
import app.model.VpnState
import app.model.VpnTrafficSnapshot

public class ConnectionStateJob(
    private val event: VpnState,
    private val manager: DefaultVpnController
) {
    public suspend operator fun invoke() {
        val vpnStateManager = VpnStateManager.instance
        val expectedState = vpnStateManager.nodeStateView.value
        // Stale events, whose state has already been replaced, and events arriving during shutdown
        // are dropped, so everything below acts on the live state.
        if (vpnStateManager.isStopping || this.event != expectedState) {
            return
        }
        val expectedSession = vpnStateManager.sessionView.value
        // Leaving Connected ends any pending recovery attempt; the pending entry is cleared while
        // holding the budget object's monitor.
        if (this.event !is Connected) {
            this.manager.recoveryJob?.cancel()
            this.manager.recoveryJob = null
            val recoveryBudget = this.manager.recoveryBudget
            synchronized(recoveryBudget) {
                recoveryBudget.pending = null
            }
        }
        // On a requested stop, the kill-switch block is lifted, tunnel and retry work is
        // cancelled, and the session is stored as user-initiated with no pending action, which
        // makes ReconnectJob skip it.
        if (this.manager.isStopRequested()) {
            this.manager.killSwitchBlocked = false
            this.manager.cancelTunnelJob()
            this.manager.retryJob?.cancel()
            expectedSession?.copy(userInitiatedDisconnect = true, pendingAction = null)?.also { newSess ->
                vpnStateManager.updateSession(newSess)
                this.manager.sessionStore.saveSession(newSess)
            }
            return
        }
        // This applies while the kill switch blocks and the user did not disconnect; comparing
        // with the event avoids publishing a Failed state equal to the current one.
        if (this.manager.killSwitchBlocked && (expectedSession == null || !expectedSession.userInitiatedDisconnect)) {
            val failed = Failed("Automatic recovery limit reached; network blocked by Kill Switch.", DisconnectClassification.TRANSIENT_FAILURE)
            if (this.event != failed) {
                vpnStateManager.updateNodeState(failed)
            }
            return
        }
        if (this.event is Connected) {
            this.manager.tunnelJob?.cancel()
            // Only boost sessions, those with a non-null generation, are reloaded from the store;
            // a stored session naming a different node replaces the in-memory one.
            val storedSession = if (expectedSession?.boostConnectionGeneration != null) this.manager.sessionStore.loadSession() else null
            var session = expectedSession
            if (storedSession != null && storedSession.nodeId != expectedSession?.nodeId) {
                vpnStateManager.updateSession(storedSession)
                session = storedSession
            }
            if (session != null) {
                // Records the connect time from the event and clears failure details, so the
                // stored session describes a clean connection.
                val newSessionData = session.copy(userInitiatedDisconnect = false, connectedAtEpochMillis = this.event.sinceEpochMillis, lastKnownState = "connected", lastFailureReason = null, lastDisconnectClassification = DisconnectClassification.UNKNOWN)
                this.manager.sessionStore.saveSession(newSessionData)
            }
            return
        }
        if (this.event is Reconnecting || this.event is Connecting || this.event is BuildingTunnel || this.event == Stopped) {
            // Transitional states need no further handling.
        } else if (this.event == ConnectState.Disconnected) {
            // A user disconnect ends the session: stored data is cleared, runtime state is reset
            // under the state manager's lock, and the watchdog stops.
            if (expectedSession != null && expectedSession.userInitiatedDisconnect) {
                this.manager.sessionStore.clear()
                // Reset the runtime state unless a reset is currently blocked.
                synchronized(vpnStateManager) {
                    if (!vpnStateManager.runtimeResetBlocked) {
                        vpnStateManager.runtimeGeneration += 1L
                        vpnStateManager.nodeStateFlow.value = ConnectState.Disconnected
                        vpnStateManager.trafficSnapshotFlow.value = VpnTrafficSnapshot()
                        vpnStateManager.pendingSessionJson.value = null
                        vpnStateManager.pendingLaunchData.value = null
                        vpnStateManager.runtimeDirty = false
                        vpnStateManager.runtimeActive = false
                    }
                }
                this.manager.tunnelWatchdog.stop()
                return
            }
            // A Disconnected state reported while a session exists and the OS still has a VPN
            // network is treated as spurious, and Connected is restored.
            if (expectedSession != null && this.manager.hasSystemVpnNetwork()) {
                this.manager.logDebug("System VPN still active after disconnect state; restoring connected state.")
                this.manager.tunnelWatchdog.recover()
                vpnStateManager.markConnected()
                return
            }
            // Remaining disconnects are left to the auto-reconnect policy.
            this.manager.maybeAutoReconnect()
        } else if (this.event is Failed) {
            if (expectedSession?.connectedAtEpochMillis != null) {
                val str = this.event.reason
                // Only after a connection was established: a reason containing any transient
                // marker, matched case-insensitively, while the system VPN is up is ignored, and
                // Connected is restored.
                if (!str.isNullOrBlank() && DefaultVpnController.TRANSIENT_FAILURE_MARKERS.any { str.contains(it, ignoreCase = true) } && this.manager.hasSystemVpnNetwork()) {
                    this.manager.logDebug("Ignoring transient command-channel failure while system VPN remains active: ${this.event.reason}")
                    this.manager.tunnelWatchdog.recover()
                    vpnStateManager.markConnected()
                    return
                }
            }
            if (expectedSession != null) {
                // Otherwise the failure reason and classification are persisted before
                // auto-reconnect is considered.
                this.manager.sessionStore.saveSession(expectedSession.copy(lastKnownState = "failed", lastFailureReason = this.event.reason, lastDisconnectClassification = this.event.classification))
            }
            this.manager.maybeAutoReconnect()
        } else {
            // Reached only for a VpnState that none of the branches above covers.
            throw NoWhenBranchMatchedException()
        }
    }
}

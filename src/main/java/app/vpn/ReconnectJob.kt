/*
 * Makes one reconnect attempt for a session scheduled by RetryDelayJob. It proceeds only when a
 * stored and an in-memory session both exist and no stop is requested. The in-memory session must
 * still match the scheduled one's node, ownership and boost generation and must not be
 * user-initiated, and the node must be Failed, Disconnected or Reconnecting. ReconnectRules and a
 * time and attempt window then decide whether the session restarts. A restart publishes the
 * config, arms the watchdog and shows a connect notification that includes the boost generation
 * and binding.
 */
package app.vpn

import android.os.SystemClock
import app.model.ConnectState
import app.model.Failed
import app.model.PersistedVpnSession
import app.model.Reconnecting
import app.notification.NotificationSender
import app.vpn.control.VpnIntents

public class ReconnectJob(
    private val manager: DefaultVpnController,
    private val session: PersistedVpnSession
) {
    public suspend operator fun invoke() {
        val persistedSession = this.manager.sessionStore.loadSession()
        val vpnStateManager = VpnStateManager.instance
        val sessionValue = vpnStateManager.sessionView.value
        // Each empty branch abandons the attempt silently.
        if (persistedSession == null || sessionValue == null) {
        } else if (this.manager.isStopRequested()) {
        } else if (
            sessionValue.nodeId != this.session.nodeId ||
            sessionValue.connectionOwnership != this.session.connectionOwnership ||
            sessionValue.boostConnectionGeneration != this.session.boostConnectionGeneration ||
            sessionValue.userInitiatedDisconnect
        ) {
        } else if (vpnStateManager.nodeStateView.value !is Failed &&
            vpnStateManager.nodeStateView.value != ConnectState.Disconnected &&
            vpnStateManager.nodeStateView.value !is Reconnecting
        ) {
        } else {
            val canRecover = this.manager.canRecover
            val networkAvailable = this.manager.networkMonitor.available.value
            // The attempt index is one less than the budget's count; for example, attempts = 1
            // gives index 0.
            val attempt = this.manager.recoveryBudget.attempts - 1
            val shouldReconnect = ReconnectRules.shouldReconnect(persistedSession, canRecover, networkAvailable, false, attempt)
            if (shouldReconnect) {
                val elapsed = SystemClock.elapsedRealtime()
                // Throws IllegalStateException if no previous attempt time has been recorded.
                val start = checkNotNull(this.manager.recoveryBudget.lastAttemptAtElapsedMillis)
                val diff = elapsed - start
                // Only indexes 0 to 2 may restart, and only when the last recorded attempt was at
                // most 90 s ago by the elapsed-realtime clock; a negative difference is rejected.
                if (attempt < 3 && 0 <= diff && diff < 90000) {
                    // If startSession refuses, the attempt stops before any config is published or
                    // any notification is shown.
                    if (!vpnStateManager.startSession(persistedSession.copy(userInitiatedDisconnect = false, lastKnownState = "reconnecting"))) {
                        return
                    }
                    val json = SessionUtils.encodeConfig(persistedSession.config)
                    vpnStateManager.pendingSessionJson.value = json
                    this.manager.tunnelWatchdog.reset(persistedSession.config.port)
                    val connectIntent = VpnIntents.buildConnectIntent(this.manager.appContext, persistedSession.serverName, persistedSession.nodeId, json, persistedSession.boostConnectionGeneration, persistedSession.config.boostConnectionBinding)
                    NotificationSender.show(this.manager.appContext, connectIntent)
                    this.manager.tunnelWatchdog.recover()
                }
            }
        }
    }
}

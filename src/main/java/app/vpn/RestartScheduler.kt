/*
 * Schedules a restart-budget reset when the same session and profile are current, auto-reconnect
 * is allowed, no stop is requested and the node is Connected. It records the current time in
 * connectionState.x if that is unset and launches DelayedRestart on the controller scope.
 */
package app.vpn

import android.os.SystemClock
import app.model.Connected
import kotlinx.coroutines.launch

internal class RestartScheduler(
    private val sessionId: Long,
    private val profileTag: String,
    private val runtime: DefaultVpnController,
) {
    suspend fun run() {
        val appState = AppState.instance
        val session = AppState.sessionView.value ?: return
        if (session.nodeId != profileTag || appState.sessionCounter != sessionId || !session.autoReconnectAllowed || runtime.isStopRequested() || AppState.nodeStateView.value !is Connected) {
            return
        }
        val recoveryJob = runtime.recoveryJob
        // While an earlier delayed reset is still waiting, repeat calls are ignored, so the first
        // failure's timestamp and timer stay in place.
        if (recoveryJob != null && recoveryJob.isActive) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        // Record the time of the first failure only once.
        synchronized(runtime.connectionState) {
            if (runtime.connectionState.x == null) {
                runtime.connectionState.x = now
            }
        }
        runtime.recoveryJob = runtime.scope.launch {
            DelayedRestart(sessionId, profileTag, runtime).run()
        }
        return
    }
}

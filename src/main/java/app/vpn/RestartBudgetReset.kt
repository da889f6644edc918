/*
 * Clears the restart budget after the one-minute wait that RestartScheduler starts. It gives up
 * unless the same session and profile are still current, auto-reconnect is allowed, no stop is
 * requested and the node is Connected. It then resets the shared connection state and cancels any
 * retry job.
 */
package app.vpn

import android.os.SystemClock
import app.model.Connected
import java.io.File

internal class RestartBudgetReset(
    private val sessionId: Long,
    private val profileTag: String,
    private val runtime: DefaultVpnController,
) {
    suspend fun run() {
        // Dropped before any early return, so RestartScheduler's active-job check no longer sees
        // this run and a later failure can schedule a new reset.
        runtime.recoveryJob = null
        val appState = AppState.instance
        val session = AppState.sessionView.value ?: return
        if (appState.sessionCounter != sessionId || session.nodeId != profileTag || !session.autoReconnectAllowed || runtime.isStopRequested() || AppState.nodeStateView.value !is Connected) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        // The restart budget is only cleared once the first recorded failure is at least a minute old.
        synchronized(runtime.connectionState) {
            val firstFailure = runtime.connectionState.x
            if (firstFailure == null || now - firstFailure < 60_000L) {
                return
            }
            runtime.connectionState.v = 0
            runtime.connectionState.w = null
            runtime.connectionState.x = null
        }
        runtime.retryJob?.cancel()
        runtime.retryJob = null
        with(runtime.appContext) {
            // Failures while deleting the marker files are swallowed, so they cannot undo a reset
            // that has already happened.
            runCatching {
                File(filesDir, "vpn-system-restart-budget").delete()
                File(filesDir, "vpn-system-restart-exhausted").delete()
            }
        }
        return
    }
}

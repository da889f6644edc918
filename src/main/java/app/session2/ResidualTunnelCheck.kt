/*
 * Decides after a short delay whether a leftover VPN tunnel should be cleaned up, and then cleans
 * it up. When recovery is not allowed but a tunnel interface exists, it first tries a system
 * restore of the saved session. It keeps that tunnel if the restore leaves it neither disconnected
 * nor failed. Otherwise it tears the tunnel down through the controller, releases the boost lock
 * and posts a status message while clearing the error fields.
 */
package app.session2

import app.model.DisconnectReason
import app.model.TunnelDisconnected
import app.model.TunnelFailed
import app.telemetry.Telemetry
import app.text.StatusText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun ResidualTunnelCheck(
    service: TunnelController,
    allowRecovery: Boolean,
    trigger: String,
    scope: CoroutineScope,
) {
    // Waits one second so the tunnel state can settle before it is sampled.
    delay(1_000L)
    // A null result counts as no tunnel, because only an explicit true passes.
    val tunnel = service.appContext.isTunnelInterfacePresent.invoke() == true
    // Proceeds only when recovery may start and either recovery is allowed or a tunnel exists; for
    // example, allowRecovery=false with no tunnel returns here.
    if (!service.canStartRecovery(allowRecovery) || !(allowRecovery || tunnel)) {
        return
    }
    if (!allowRecovery && tunnel) {
        val appContext = service.appContext
        val currentSession = appContext.vpnController.tunnelStateFlow.value
        if (currentSession != null &&
            !currentSession.userInitiatedDisconnect &&
            currentSession.autoReconnectAllowed &&
            currentSession.restoreAfterProcessDeath &&
            !currentSession.trafficExhaustionDisconnect &&
            !currentSession.pendingCompensation &&
            currentSession.lastKnownState != "recovery_blocked" &&
            service.nodeCache.isEmpty()
        ) {
            // Give the system a chance to restore the tunnel before treating it as an orphan.
            val restoreFailure = runCatching {
                appContext.vpnController.restoreSession()
            }.exceptionOrNull()
            // Cancellation is rethrown; any other restore failure is ignored and judged by the
            // resulting tunnel status.
            if (restoreFailure is CancellationException) {
                throw restoreFailure
            }
            val status = service.appContext.vpnController.tunnelStatus.value
            if (status != TunnelDisconnected && status !is TunnelFailed) {
                service.logConnectDebug(
                    "residual check trigger=$trigger adopted system-restored tunnel state=$status",
                )
                return
            }
            // Checks again, since the restore attempt may have removed the interface or blocked
            // recovery.
            if (!service.canStartRecovery(false) || service.appContext.isTunnelInterfacePresent.invoke() != true) {
                return
            }
        }
    }
    if (tunnel) {
        Telemetry.record("network_restored", "tunnel_present")
    }
    service.logConnectDebug(
        "residual tunnel detected trigger=$trigger tunnel=$tunnel; cleaning up",
    )
    val cleanup = runCatching {
        service.cleanupTunnel(DisconnectReason.OTHER, "orphan_tunnel_cleanup")
    }
    val cleanupFailure = cleanup.exceptionOrNull()
    // Cancellation during cleanup is rethrown; other failures count as not cleaned.
    if (cleanupFailure is CancellationException) {
        throw cleanupFailure
    }
    val cleaned = cleanup.getOrDefault(false)
    service.boostLock.locked = false
    // O1 is used only when cleanup returned true and no tunnel interface remains; a failed cleanup
    // or a lingering interface gives O2.
    val statusKey = if (cleaned && service.appContext.isTunnelInterfacePresent.invoke() != true) "O1" else "O2"
    service.uiState.value = service.uiState.value.copy(
        statusText = StatusText.resolve(statusKey, service.textResources, true),
        errorTitle = null,
        errorMessage = null,
        errorCode = null,
    )
}

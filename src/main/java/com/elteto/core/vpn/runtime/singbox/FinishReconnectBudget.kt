/*
 * Ends automatic recovery once the reconnect budget is spent, or at once when forced. It first
 * checks that the session and generation are still current and cancels the reconnect jobs. It then
 * reads the app and system Kill Switch settings and re-checks, because those reads can suspend.
 * VpnRecoveryLimit.finish receives a session persister, the stop action and an error logger. When
 * blocking is preserved, the controller enters the recovery-blocked state and sends the VPN
 * service a recovery-block intent.
 */
package com.elteto.core.vpn.runtime.singbox

import android.os.SystemClock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun DefaultVpnController.finishReconnectBudget(expectedGeneration: Long, force: Boolean) {
    val activeSession = VpnRuntimeCoordinator.session.value ?: return
    // Checked again after the Kill Switch reads below, which may suspend.
    fun stoppedOrSuperseded() =
        VpnRuntimeCoordinator.sessionGeneration != expectedGeneration ||
        recoveryLimitBlocked ||
        VpnRuntimeCoordinator.hasConfirmedStop ||
        automaticRestartBlocked() ||
        VpnRuntimeCoordinator.isStopping
    // Without force, it returns when auto-reconnect is off, no reconnect has started, or budget
    // remains at the current elapsed time.
    if (
        stoppedOrSuperseded() ||
        (
            !force &&
                (
                    !activeSession.autoReconnectAllowed ||
                        reconnectStartedAtMillis == null ||
                        reconnectBudget.hasBudget(SystemClock.elapsedRealtime())
                    )
            )
    ) return
    // Clear before any suspension.
    stableValidationJob?.cancel()
    reconnectDeadlineJob?.cancel()
    reconnectJob?.cancel()
    reconnectJob = null

    // The app-local switch is a policy signal. If its read times out or fails,
    // it stays unknown instead of guessing lockdown.
    val appSwitchEnabled = try {
        // A read slower than 500 ms yields null, just as a failure does; cancellation is rethrown
        // so coroutine cancellation still propagates.
        withTimeoutOrNull(500) { appKillSwitchEnabled() }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        debugLog("Kill Switch preference unavailable; preserving existing tunnel")
        null
    }
    // A failing system Kill Switch query counts as disabled.
    val systemSwitchEnabled = runCatching { systemKillSwitchEnabled() }.getOrDefault(false)
    // This is an identity check: a different session object means another session took over during
    // the reads.
    if (VpnRuntimeCoordinator.session.value !== activeSession || stoppedOrSuperseded()) return
    val preserveBlocking = VpnRecoveryLimit.preservesBlocking(appSwitchEnabled, systemSwitchEnabled)
    debugLog(
        "Runtime reconnect budget exhausted: " +
            "attempts=$reconnectAttempt blocked=$preserveBlocking "
            + "appKillSwitch=$appSwitchEnabled systemLockdown=$systemSwitchEnabled"
    )
    VpnRecoveryLimit.finish(
        activeSession,
        preserveBlocking,
        SessionPersister(this),
        { stopRuntimeAfterBudget() },
        { error ->
            debugLog("recovery terminal persistence failed: ${error.message}")
        },
    )
    if (preserveBlocking) {
        recoveryLimitBlocked = true
        VpnRuntimeCoordinator.updateState(recoveryBlockedState())
        runCatching {
            appContext.startService(EltetoVpnService.recoveryBlockIntent(appContext))
        }.onFailure { debugLog("recovery block intent failed: ${it.message}") }
    }
}

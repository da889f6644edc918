/*
 * Runs one wake refresh after a sleep by first polling until the default network monitor reports a
 * network. It then takes the service lock and checks the sleep length and the service's
 * wake-refresh policy. When every check passes and a command server exists, it calls resetNetwork,
 * writes the start and end times to a file, and logs the outcome. Otherwise it logs why it
 * skipped.
 */
package com.elteto.core.vpn.runtime.singbox

import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import android.os.SystemClock

internal suspend fun wakeRefresh(
    service: EltetoVpnService,
    startedAtMs: Long,
    sleepMs: Long,
    trigger: String,
) {
    var warnedNoNetwork = false
    while (DefaultNetworkMonitor.networkOrNull() == null) {
        val waitedMs = SystemClock.elapsedRealtime() - startedAtMs
        // Warns only once, after 30 s of waiting; for example, a start at 0 and now at 31000 logs
        // waited_ms=31000.
        if (!warnedNoNetwork && waitedMs >= 30_000L) {
            warnedNoNetwork = true
            service.logDebug("wake_refresh deferred reason=no_network sleep_ms=$sleepMs waited_ms=$waitedMs")
        }
        // Polls every 500 ms until the warning, then every 2 s.
        delay(if (warnedNoNetwork) 2_000L else 500L)
    }
    val networkWaitMs = SystemClock.elapsedRealtime() - startedAtMs

    service.serviceLock.withLock {
        val policy = service.wakeRefreshConditions()
        // The first matching case wins, so a 45 s sleep reports short_sleep even when the flag is
        // off.
        val gateReason = when {
            sleepMs < 60_000 -> "short_sleep"
            !policy.flagEnabled -> "flag_disabled"
            policy.userDisconnected || policy.disconnected -> "user_disconnected"
            policy.recoveryInFlight || policy.recoveryBlocked -> "recovery_in_flight"
            !policy.connected -> "not_connected"
            else -> null
        }
        if (gateReason == null) {
            // With no command server, the block exits without logging.
            val server = service.commandServer ?: return@withLock
            val refreshStartMs = SystemClock.elapsedRealtime()
            // Persist the refresh start (and later end) timestamps.
            runCatching { File(service.filesDir, "vpn-wake-refresh").writeText("$refreshStartMs,") }
            // A failed reset is caught and reported only as ok=false with the exception's class
            // name.
            val result = runCatching { server.resetNetwork() }
            val refreshEndMs = SystemClock.elapsedRealtime()
            runCatching { File(service.filesDir, "vpn-wake-refresh").writeText("$refreshStartMs,$refreshEndMs") }
            val refreshMs = refreshEndMs - refreshStartMs
            val error = result.exceptionOrNull()
            service.logDebug(
                "wake_refresh refreshed node=${service.activeNodeId} sleep_ms=$sleepMs " +
                    "signal=$trigger network_wait_ms=$networkWaitMs refresh_ms=$refreshMs " +
                    "ok=${result.isSuccess}${error?.let { " error=${it.javaClass.simpleName}" }.orEmpty()}",
            )
        } else {
            service.logDebug(
                "wake_refresh skipped reason=$gateReason sleep_ms=$sleepMs network_wait_ms=$networkWaitMs",
            )
        }
    }
}

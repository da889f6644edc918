/*
 * Polls once a second while its ladder config is still current and not on hold. A stop reason ends
 * the loop. Once the tunnel has stayed not-disconnected and idle for 10 seconds, it asks the host
 * whether to restart. Idle time lives in the host's idleMarker, which resets whenever the tunnel
 * is disconnected or any job, flag, prompt or transitional status counts as busy. A restart is
 * logged, then S3 escalates, other automatic non-S0 levels restart toward the override or default
 * target, and S0 or manual ladders reset.
 */
package app.session2

import kotlinx.coroutines.delay

class RewardLadderWatchdog(
    private val host: TunnelController,
    private val config: ConnectLadder
) {

    suspend fun run() {
        while (true) {
            // This compares by identity, so a replacement ladder object ends this watchdog even if
            // it is equal.
            if (host.currentLadder !== config) return
            if (config.isHold) return

            val exitJob = host.exitJob
            // While an exit job runs, the loop waits for it and then starts over without the
            // delay.
            if (exitJob != null && exitJob.isActive) {
                exitJob.join()
                continue
            }

            delay(1000L)

            // These checks repeat because the ladder may have changed during the delay.
            if (host.currentLadder !== config) return
            if (config.isHold) return

            val reason = host.checkStopReason()
            // A stop reason is logged once and ends the watchdog.
            if (reason != null) {
                host.logEvent(StopEvent(reason))
                return
            }

            val isDisconnected = host.session.store.status.value is DisconnectedStatus
            val session = host.session
            // Any running job, pending flag or transitional status counts as busy
            val isBusy = host.exitJob?.isActive == true ||
                host.connectJob?.isActive == true ||
                host.reconnectJob?.isActive == true ||
                host.monitorJob?.isActive == true ||
                host.switchJob?.isActive == true ||
                host.probeJob?.isActive == true ||
                host.refreshJob?.isActive == true ||
                host.restartJob?.isActive == true ||
                host.isStopping ||
                host.isSwitching ||
                host.isRestarting ||
                host.pendingRequest != null ||
                host.promptHost.state.isVisible ||
                (host.serverSelection.value.pendingServer != null && host.hasPendingSwitch()) ||
                host.handoffJob?.isActive == true ||
                host.retryJob?.isActive == true ||
                session.store.status.value is ConnectingStatus ||
                session.store.status.value is DisconnectingStatus

            // Converting through Number accepts any numeric type from clock() as a Long.
            val now = (session.clock() as Number).toLong()
            val idleMarker = host.idleMarker
            if (isDisconnected || isBusy) {
                // A busy or disconnected state clears the idle start, so the 10-second wait begins
                // again from scratch.
                idleMarker.since = null
                continue
            }

            // Only act after the ladder has stayed idle for 10 seconds
            val since = idleMarker.since ?: now.also { idleMarker.since = it }
            // Example: idle since 5,000 and now 14,000 gives 9,000, so it keeps waiting. At 15,000
            // it goes on.
            if (now - since < 10_000L) continue
            // The marker is cleared before acting, so another action needs a fresh full idle
            // period.
            idleMarker.since = null

            // If this returns false, nothing is done and polling continues with the marker
            // cleared.
            val retried = host.shouldRestartLadder()
            if (retried) {
                host.logRecovery(
                    "ladder_watchdog_restart",
                    mapOf("level" to config.level.key, "origin" to config.origin)
                )
                val level = config.level
                if (level == LadderLevel.S3) {
                    host.escalateLadder(config)
                } else if (level != LadderLevel.S0 && !config.isManual) {
                    val override = config.override
                    // A ladder override's target takes precedence over the config's default
                    // target.
                    val target = if (override != null) override.target else config.defaultTarget
                    host.restartLadder(config, target, RouteTargets.resolve(host.routeConfig.mode, target))
                } else {
                    host.resetLadder(config, false)
                }
            }
        }
    }
}

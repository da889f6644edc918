/*
 * Handles each traffic snapshot. It stores the snapshot and flushes staging on the controller.
 * While the tunnel is connected, active and not closed, it picks proxy counters when present and
 * totals otherwise, then updates the shared event reporter and stall state under the reporter's
 * lock. A detected stall launches a single StallRecoveryJob. Every call then bumps retryTick and
 * may launch a session probe for the connected node.
 */
package app.session2

import app.model.Connected
import app.model.VpnTrafficSnapshot
import app.model.needsProbe
import app.model.serverLabel

class TrafficSampler(private val service: TunnelController) {

    suspend fun run(sample: VpnTrafficSnapshot) {
        service.lastSample = sample
        service.flushStaging()
        if (service.connectState is Connected && service.active && !service.closed) {
            val proxyTraffic = sample.proxyTraffic
            val meterSource = if (proxyTraffic != null) "proxy" else "total"
            // A switch is counted only after a source has been recorded, so the first sample never
            // counts one.
            if (service.meterSource != null && service.meterSource != meterSource) {
                service.meterSourceSwitches += 1
            }
            service.meterSource = meterSource
            val canRecover = service.stallRecoveryEnabled && service.recoveryTarget != null && !service.isRecovering()
            val reporter = service.eventReporter
            val traffic = proxyTraffic?.bytesSent ?: sample.totalBytesSent
            val received = proxyTraffic?.bytesReceived ?: sample.totalBytesReceived
            val connections = proxyTraffic?.connectionsOpened?.toInt() ?: sample.activeConnectionsIn
            val now = service.appContext.clock()
            // All reporter fields are read and written under its lock, so event tracking and stall
            // tracking see one consistent snapshot.
            val stalled = synchronized(reporter) {
                val previousSampleAt = reporter.lastSampleAt
                // The first matching case wins. For example, if sent drops from 500 to 20, the
                // result is "counter_reset" even when more than 10 s have passed.
                val eventKind = when {
                    previousSampleAt == null -> "first_sample"
                    traffic < reporter.lastSent -> "counter_reset"
                    now < previousSampleAt || now - previousSampleAt > 10_000L -> "sample_gap"
                    reporter.lastReceived != received -> "received"
                    else -> null
                }
                if (eventKind != null) {
                    val lastReceived = reporter.lastReceived
                    val eventCount = reporter.eventCount + 1
                    reporter.lastEvent = TrafficEvent(
                        eventKind,
                        lastReceived?.let { received - it },
                        if (lastReceived != null) traffic - reporter.lastSent else null,
                        previousSampleAt?.let { now - it },
                        eventCount,
                    )
                    reporter.lastEventAt = now
                    reporter.eventCount = eventCount
                }
                reporter.lastReceived = received
                reporter.lastSent = traffic
                reporter.lastSampleAt = now

                // A stall: received bytes stay flat while sent bytes or connections keep growing.
                val stallReceived = reporter.stallReceived
                val previousSent = reporter.progressSent
                val progressed = traffic > previousSent || connections > reporter.progressConnections
                val sentDropped = traffic < previousSent
                reporter.progressSent = traffic
                reporter.progressConnections = connections
                val onHold = reporter.holdCount > 0 || now < reporter.holdUntil
                // A stall continues only while received equals the baseline, sent has not dropped,
                // and no hold is active. Any other sample resets the baseline below.
                if (stallReceived != null && received == stallReceived && !sentDropped && !onHold) {
                    var stallSince = reporter.stallSince
                    if (stallSince == null && progressed) {
                        // If the previous sample arrived within 2 s, the stall start is backdated
                        // to the latest of that sample, the last event and the hold end; otherwise
                        // it starts now.
                        val recentSampleAt = previousSampleAt?.takeIf { now - it in 0L..2_000L }
                        stallSince = if (recentSampleAt != null) {
                            maxOf(recentSampleAt, reporter.lastEventAt, reporter.holdUntil)
                        } else {
                            now
                        }
                        reporter.stallSince = stallSince
                    }
                    if (stallSince != null && !reporter.stallReported) {
                        // The threshold is 15 000 − 6 000 = 9 000 ms, so a stall that started at 1
                        // 000 becomes due at now = 10 000. It is reported only once until the
                        // baseline resets.
                        val due = now - stallSince >= 15_000L - 6_000L.coerceIn(0L, 15_000L)
                        if (due) {
                            reporter.stallReported = true
                        }
                        due
                    } else {
                        false
                    }
                } else {
                    reporter.stallReceived = received
                    reporter.stallSince = null
                    reporter.stallReported = false
                    false
                }
            }
            // The isActive != true check also covers jobs that are null, so only one stall or
            // reconnect job runs at a time.
            if (stalled && service.stallJob?.isActive != true && service.reconnectJob?.isActive != true) {
                val server = service.currentServer
                if (server != null) {
                    val entry = service.servers.firstOrNull { it.id == service.selectedServerId }
                    // Prefers a label built from the selected list entry, and falls back to the
                    // current server's name.
                    val label = if (entry != null) serverLabel(service.displaySettings.locale, entry) else server.name
                    val startedAt = service.appContext.clock()
                    service.stallJob = service.launchTask(
                        StallRecoveryJob(startedAt, server, service, label, entry, sample, canRecover),
                    )
                }
            }
        } else {
            // When the tunnel is not connected or not usable, the reporter is reset, so stale
            // baselines cannot trigger a stall on reconnect.
            service.eventReporter.reset(false)
        }
        service.retryTick.value = service.retryTick.value + 1
        val s = service.appContext.preferences.sessionStore.value
        val state = service.connectState
        // A probe is launched only when the stored session belongs to the connected node, that
        // session needs a probe, and no probe is already in flight.
        if (state is Connected && s?.connectionId == state.nodeId) {
            val guard = service.probeGuard
            if (s != null && needsProbe(s) && !guard.inFlight.get()) {
                service.launchTask(SessionProbeJob(service, s, sample))
            }
        }
    }
}

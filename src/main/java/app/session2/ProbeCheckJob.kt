/*
 * Decides whether the active connection counts as stalled, using a keep-alive probe with a
 * three-second timeout. Gating runs first: if the monitor is not ready, the tunnel is paused, or
 * less than 15 seconds of backoff remain, the veto is logged as "pre" and false is returned.
 * Caller-owned Ref cells carry the last result, the last check time and the network generation
 * between runs, and onNetworkGeneration receives the generation after each probe. The gates are
 * checked again after the probe, and true is returned only for an unreachable result that still
 * passes them; otherwise a "post_probe" veto is logged.
 */
package app.session2

import app.session2.ConnectionMonitorTask
import app.vpn.VpnViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withTimeoutOrNull

private class ProbeCheckJob(
    val useTunnel: Boolean, val service: VpnViewModel, val node: ActiveBackendConnection,
    val lastNetworkId: Ref.LongRef, val baselineNetworkId: Ref.LongRef,
    val resultRef: Ref.ObjectRef<ProbeResult>, val lastCheckMs: Ref.LongRef,
    val onNetworkGeneration: (Long) -> Unit, val connectStartMs: Long,
    val allowAuto: Boolean, val tag: String, val sinceMs: Long
) {
    suspend operator fun invoke(): Boolean {
        if (!ConnectionMonitorTask.isReady(service, node, allowAuto, tag, useTunnel, sinceMs) ||
            (useTunnel && service.isPaused) ||
            service.eventReporter.remainingBackoff(service.appServices.monotonicMillis()) < 15_000L
        ) {
            val probeSkip = ConnectionMonitorTask.checkRejection(service, node, allowAuto, tag, useTunnel, sinceMs)
            service.logStallGuardVeto(node.nodeId, "pre", probeSkip, useTunnel, reachable = null)
            return false
        }
        // A probe is skipped while the network generation changed within the last three seconds.
        val recentGenerationChange = lastNetworkId.element == service.appServices.networkGeneration() &&
            (service.appServices.monotonicMillis() - baselineNetworkId.element) in 0L..3_000L
        // When the probe is skipped, resultRef keeps the previous result, and the stall decision
        // below uses it.
        if (!recentGenerationChange) {
            val probeStarted = service.appServices.monotonicMillis()
            // A timeout yields an unreachable result that carries the elapsed time and an empty
            // list.
            resultRef.element = withTimeoutOrNull(3_000L) { awaitKeepAliveProbe(service, node) }
                ?: ProbeResult(service.appServices.monotonicMillis() - probeStarted, false, emptyList())
            lastCheckMs.element = service.appServices.monotonicMillis()
            onNetworkGeneration(service.appServices.networkGeneration())
            if (resultRef.element.reachable &&
                ConnectionMonitorTask.checkRejection(service, node, allowAuto, tag, useTunnel, sinceMs) == null &&
                !service.isStallLoggingDisabled()
            ) {
                // A reachable probe that passes the rejection check records the time since connect
                // start under the same-tunnel label.
                service.stallTracker.record(
                    node.endpointId,
                    service.appServices.monotonicMillis() - connectStartMs,
                    "same_tunnel"
                )
            }
        }
        var stalled = false
        // The gates are evaluated again because the probe suspends and state may change in the
        // meantime.
        if (!resultRef.element.reachable &&
            ConnectionMonitorTask.isReady(service, node, allowAuto, tag, useTunnel, sinceMs) &&
            (!useTunnel || !service.isPaused) &&
            service.eventReporter.remainingBackoff(service.appServices.monotonicMillis()) >= 15_000L
        ) {
            stalled = true
        }
        if (!stalled) {
            val outcome = ConnectionMonitorTask.checkRejection(service, node, allowAuto, tag, useTunnel, sinceMs)
            service.logStallGuardVeto(node.nodeId, "post_probe", outcome, useTunnel, reachable = resultRef.element.reachable)
        }
        return stalled
    }
}

package com.elteto.app

import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref

/** True when the stall on [connection] is confirmed and a switch is warranted. */
internal suspend fun isConnectionStalled(
    coordinator: ConnectionSessionCoordinator,
    connection: ActiveBackendConnection,
    manualMode: Boolean,
    failedProbeNetworkGeneration: Ref.LongRef,
    failedProbeAtMillis: Ref.ObjectRef<Long?>,
    stalledAtMillis: Long
): Boolean {
    // Only a downlink that has been silent for at least 15s counts as a stall.
    if (coordinator.activeBackendConnection !== connection) return false
    val now = coordinator.dependencies.monotonicMillis()
    if (coordinator.tunnelStallDetector.downlinkZeroMillis(now) < 15_000L) {
        return false
    }
    // In manual mode, a failed probe of this tunnel less than 3s ago on the
    // same network already confirmed it: do not probe again.
    if (manualMode &&
        failedProbeNetworkGeneration.element == coordinator.dependencies.networkGeneration()
    ) {
        val failedAt = failedProbeAtMillis.element
        // The window is 0 to 3000 ms inclusive, and a failure time later than now never matches.
        if (failedAt != null &&
            coordinator.dependencies.monotonicMillis() - failedAt in 0 until 3_001
        ) {
            return true
        }
    }
    // Confirm the stall with the probe. If the connection changed or traffic
    // resumed while the probe ran, the stall is not confirmed.
    val outcome = withTimeoutOrNull(3_000L) {
        // A probe that runs past 3s yields null and counts as a failure.
        runForegroundBeforeSwitchProbe(coordinator, connection)
    }
    // A success is neither confirmed nor reported as recovered if the active connection changed or
    // the tunnel was stopped externally.
    if (outcome?.reachable == true && coordinator.activeBackendConnection === connection &&
        !coordinator.tunnelStoppedExternally()
    ) {
        coordinator.markEndToEndConfirmed()
        coordinator.stabilityTelemetry.recovered(
            connection.connectionId,
            coordinator.dependencies.monotonicMillis() - stalledAtMillis,
            "same_tunnel"
        )
    }
    // The stall is checked again after the probe, so downlink traffic that resumed returns false
    // even when the probe failed.
    return (outcome == null || !outcome.reachable) &&
        coordinator.activeBackendConnection === connection &&
        coordinator.tunnelStallDetector.downlinkZeroMillis(
            coordinator.dependencies.monotonicMillis()
        ) >= 15_000L
}

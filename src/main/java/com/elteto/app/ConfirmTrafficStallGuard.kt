/*
 * Decides whether a stalled tunnel connection may be torn down. It returns true only when a
 * pre-check passes, a connectivity probe reports the backend unreachable, and the same pre-check
 * still passes afterwards. The pre-check requires canTearDown, no active kill switch in automatic
 * mode, and at least 15 seconds of zero downlink. Probe results go into Ref cells owned by the
 * caller, so a failed probe from an earlier call on the same network generation can replace a
 * fresh probe. Each veto is logged with the resolved session mismatch and tagged pre or
 * post_probe.
 */
package com.elteto.app

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withTimeoutOrNull

internal class ConfirmTrafficStallGuard(
    private val automaticMode: Boolean,
    private val coordinator: ConnectionSessionCoordinator,
    private val connection: ActiveBackendConnection,
    private val failedProbeGeneration: Ref.LongRef,
    private val failedProbeAt: Ref.LongRef,
    private val outcome: Ref.ObjectRef<ProbeOutcome>,
    private val probedAt: Ref.LongRef,
    private val noteFailedProbe: (generation: Long) -> Unit,
    private val detectedAtMillis: Long,
    private val autoSelectEnabled: Boolean,
    private val pool: String,
    private val networkGeneration: Long
) {
    suspend operator fun invoke(): Boolean {
        // These checks run before any probe, so an ineligible session costs no network round trip.
        // The downlink condition is 15_000 ms, measured at the current monotonic time.
        val tearDownEligible = canTearDown(
                coordinator,
                connection,
                autoSelectEnabled,
                pool,
                automaticMode,
                networkGeneration
            ) &&
            !(automaticMode && coordinator.killSwitchActive()) &&
            coordinator.tunnelStallDetector.downlinkZeroMillis(coordinator.dependencies.monotonicMillis()) >= 15_000
        if (!tearDownEligible) {
            // No probe has run yet, so reachable is logged as null.
            coordinator.logStallGuardVeto(
                connectionId = connection.connectionId,
                phase = "pre",
                resolvedVeto = tearDownSessionMismatch(
                    coordinator,
                    connection,
                    autoSelectEnabled,
                    pool,
                    automaticMode,
                    networkGeneration
                ),
                automaticMode = automaticMode,
                reachable = null
            )
            return false
        }
        // A probe that failed on the same network within the last few seconds is reused instead of probing again.
        val reuseRecentFailure =
            failedProbeGeneration.element == coordinator.dependencies.networkGeneration() &&
                (coordinator.dependencies.monotonicMillis() - failedProbeAt.element) in 0..<3001
        // The window 0..<3001 accepts an elapsed time of 0 to 3000 ms. For example, a failure at
        // 10_000 with now at 12_500 gives 2_500, so the stored outcome.element is reused. A
        // negative difference does not reuse it.
        if (!reuseRecentFailure) {
            val probeStart = coordinator.dependencies.monotonicMillis()
            // A probe that runs past 3_000 ms becomes an unreachable outcome with no rounds, so a
            // hung probe counts as a failure.
            val probed = withTimeoutOrNull(3_000) {
                guardProbe(coordinator, connection)
            } ?: ProbeOutcome(
                rounds = emptyList(),
                reachable = false,
                elapsedMillis = coordinator.dependencies.monotonicMillis() - probeStart
            )
            outcome.element = probed
            probedAt.element = coordinator.dependencies.monotonicMillis()
            noteFailedProbe(coordinator.dependencies.networkGeneration())
            // Recovery is reported only when the backend answered, the session still matches and
            // the tunnel was not stopped externally. The stall duration is counted from
            // detectedAtMillis.
            if (
                outcome.element.reachable &&
                tearDownSessionMismatch(
                    coordinator,
                    connection,
                    autoSelectEnabled,
                    pool,
                    automaticMode,
                    networkGeneration
                ) == null &&
                !coordinator.tunnelStoppedExternally()
            ) {
                coordinator.stabilityTelemetry.recovered(
                    connectionId = connection.connectionId,
                    stallDurationMs = coordinator.dependencies.monotonicMillis() - detectedAtMillis,
                    method = "same_tunnel"
                )
            }
        }
        // The conditions are checked again because the probe can suspend for up to three seconds.
        // When an earlier failure was reused, the stored outcome decides reachability.
        val allow =
            !outcome.element.reachable &&
                canTearDown(
                    coordinator,
                    connection,
                    autoSelectEnabled,
                    pool,
                    automaticMode,
                    networkGeneration
                ) &&
                !(automaticMode && coordinator.killSwitchActive()) &&
                coordinator.tunnelStallDetector.downlinkZeroMillis(coordinator.dependencies.monotonicMillis()) >= 15_000
        if (!allow) {
            coordinator.logStallGuardVeto(
                connectionId = connection.connectionId,
                phase = "post_probe",
                resolvedVeto = tearDownSessionMismatch(
                    coordinator,
                    connection,
                    autoSelectEnabled,
                    pool,
                    automaticMode,
                    networkGeneration
                ),
                automaticMode = automaticMode,
                reachable = outcome.element.reachable
            )
        }
        return allow
    }
}

/*
 * Waits until four seconds before demandDeadline, then runs one diagnosed stall probe for the
 * connection's node. It returns the outcome together with the monotonic time at which the probe
 * finished.
 */
package com.elteto.app

import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

internal class ConfirmTrafficStallProbe(
    private val demandDeadline: Long,
    private val coordinator: ConnectionSessionCoordinator,
    private val connection: ActiveBackendConnection
) {
    suspend operator fun invoke(): Pair<ProbeOutcome, Long> {
        // Wait until shortly before the deadline, then probe within the remaining budget.
        val now = coordinator.dependencies.monotonicMillis()
        // For example, a deadline of 20_000 with now at 10_000 waits 6_000 ms. If now is already
        // within 4_000 ms of the deadline, there is no wait.
        delay((demandDeadline - now - 4_000).coerceAtLeast(0))
        val probeStart = coordinator.dependencies.monotonicMillis()
        // The budget is capped at 3_000 ms and stays at least 1 ms even after the deadline has
        // passed. A timeout yields an unreachable outcome with no rounds.
        val probeBudgetMs = min(
            3_000,
            (demandDeadline - probeStart).coerceAtLeast(1)
        )
        val probed = withTimeoutOrNull(probeBudgetMs) {
            coordinator.runDiagnosedProbe(connection.nodeId, "stall", 1)
        } ?: ProbeOutcome(
            rounds = emptyList(),
            reachable = false,
            elapsedMillis = coordinator.dependencies.monotonicMillis() - probeStart
        )
        return probed to coordinator.dependencies.monotonicMillis()
    }
}

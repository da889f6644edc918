/*
 * Probes the given connection's node through runDiagnosedProbe, labeled stall_network_changed,
 * returning its outcome.
 */
package com.elteto.app

internal suspend fun runStallNetworkChangedProbe(
    coordinator: ConnectionSessionCoordinator,
    connection: ActiveBackendConnection
): ProbeOutcome = coordinator.runDiagnosedProbe(connection.nodeId, "stall_network_changed", 1)

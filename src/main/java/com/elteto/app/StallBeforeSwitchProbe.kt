/*
 * Probes the given connection's node through runDiagnosedProbe, with label stall_before_switch.
 */
package com.elteto.app

internal suspend fun runStallBeforeSwitchProbe(
    coordinator: ConnectionSessionCoordinator,
    connection: ActiveBackendConnection
): ProbeOutcome = coordinator.runDiagnosedProbe(connection.nodeId, "stall_before_switch", 1)

/*
 * Probes the connection's node, labeled foreground_before_switch; isConnectionStalled allows it 3
 * seconds.
 */
package com.elteto.app

internal suspend fun runForegroundBeforeSwitchProbe(
    coordinator: ConnectionSessionCoordinator,
    connection: ActiveBackendConnection
): ProbeOutcome = coordinator.runDiagnosedProbe(connection.nodeId, "foreground_before_switch", 1)

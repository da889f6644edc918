/*
 * Probes the given connection's node through runDiagnosedProbe, with label foreground_confirm.
 */
package com.elteto.app

internal suspend fun runForegroundConfirmProbe(
    coordinator: ConnectionSessionCoordinator,
    connection: ActiveBackendConnection
): ProbeOutcome = coordinator.runDiagnosedProbe(connection.nodeId, "foreground_confirm", 1)

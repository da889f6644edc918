/*
 * Confirms a foreground stall with a single diagnosed probe of the connection's node, returning
 * its outcome.
 */
package com.elteto.app

internal suspend fun ConnectionSessionCoordinator.confirmForegroundStall(connection: ActiveBackendConnection): ProbeOutcome =
    runDiagnosedProbe(
        nodeId = connection.nodeId,
        trigger = "foreground_stall_confirm",
        attemptInWindow = 1,
    )

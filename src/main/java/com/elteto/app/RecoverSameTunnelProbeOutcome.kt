/*
 * Runs a single diagnosed probe of the node, tagged as stall recovery.
 */
package com.elteto.app

internal suspend fun ConnectionSessionCoordinator.recoverSameTunnelProbeOutcome(
    nodeId: String
): ProbeOutcome = runDiagnosedProbe(nodeId, reason = "stall_recovery", attempts = 1)

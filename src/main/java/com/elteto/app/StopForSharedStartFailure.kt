/*
 * Stops the tunnel for an automatic transition with a reason mapped from the failure, and returns
 * the coordinator's Boolean result.
 */
package com.elteto.app

import com.elteto.core.model.DisconnectReason

internal suspend fun stopForSharedStartFailure(
    coordinator: ConnectionSessionCoordinator,
    throwable: Throwable,
): Boolean =
    coordinator.stopTunnelForAutomaticTransition(
        reason = coordinator.disconnectReasonForFailure(throwable),
        context = "shared_start_failure",
    )

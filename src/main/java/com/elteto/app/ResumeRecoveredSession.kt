/*
 * Checks that the recovery admission is still current, then asks the VPN controller to resume the
 * persisted session.
 */
package com.elteto.app

import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.vpn.api.ConnectionRecoveryExecution

internal suspend fun resumeRecoveredSession(
    admission: ConnectionRecoveryExecution,
    coordinator: ConnectionSessionCoordinator,
    persisted: PersistedVpnSession,
): Boolean {
    // This check runs first, so the resume is only attempted after requireCurrent returns
    // normally.
    admission.requireCurrent()
    return coordinator.dependencies.vpnController.resumePersistedSession(persisted)
}

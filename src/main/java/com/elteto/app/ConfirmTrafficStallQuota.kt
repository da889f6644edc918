/*
 * Forces a traffic exhaustion check on the current VPN session using the given snapshot, and
 * returns whether the quota is confirmed exhausted.
 */
package com.elteto.app

import com.elteto.core.model.VpnTrafficSnapshot

internal class ConfirmTrafficStallQuota(
    private val coordinator: ConnectionSessionCoordinator,
    private val traffic: VpnTrafficSnapshot
) {
    suspend operator fun invoke(): Boolean {
        return coordinator.trafficExhaustionGuard.confirmExhausted(
            session = coordinator.dependencies.vpnController.session.value,
            snapshot = traffic,
            forceCheck = true
        )
    }
}

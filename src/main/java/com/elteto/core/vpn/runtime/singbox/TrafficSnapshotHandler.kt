/*
 * Passes each traffic snapshot unchanged to the controller's traffic handler, adapting it to a
 * suspend function type.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.VpnTrafficSnapshot

private class TrafficSnapshotHandler(
    private val controller: DefaultVpnController,
) : suspend (VpnTrafficSnapshot) -> Unit {
    override suspend fun invoke(snapshot: VpnTrafficSnapshot) {
        controller.handleTrafficSnapshot(snapshot)
    }
}

package com.elteto.app

import com.elteto.core.model.VpnConnectionState
import kotlinx.coroutines.flow.FlowCollector

/** Maps VPN connection state to the connected node id, if any. */
internal class AppContainerSpecialNodeIdCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<VpnConnectionState> {
    override suspend fun emit(value: VpnConnectionState) {
        // Any state other than Connected emits null, so each non-connected state reaches
        // collectors as null.
        collector.emit((value as? VpnConnectionState.Connected)?.nodeId)
    }
}

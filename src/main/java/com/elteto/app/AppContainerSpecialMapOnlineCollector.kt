/*
 * Wraps a Boolean collector so each bootstrap network state is passed downstream as an online
 * flag.
 */
package com.elteto.app

import com.elteto.feature.bootstrap.BootstrapNetworkState
import kotlinx.coroutines.flow.FlowCollector

/** Maps bootstrap network state to an online boolean. */
internal class AppContainerSpecialMapOnlineCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<BootstrapNetworkState> {
    override suspend fun emit(value: BootstrapNetworkState) {
        // Only ONLINE maps to true; every other state emits false.
        collector.emit(value == BootstrapNetworkState.ONLINE)
    }
}

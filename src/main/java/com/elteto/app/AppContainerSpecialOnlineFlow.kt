/*
 * Turns a bootstrap network state flow into a Boolean online flow.
 */
package com.elteto.app

import com.elteto.feature.bootstrap.BootstrapNetworkState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow of whether the bootstrap network is online. */
internal class AppContainerSpecialOnlineFlow(
    private val source: Flow<BootstrapNetworkState>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call starts its own collection of the source and emits one Boolean per
        // state.
        source.collect(AppContainerSpecialMapOnlineCollector(collector))
    }
}

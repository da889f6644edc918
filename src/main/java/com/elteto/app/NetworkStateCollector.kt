/*
 * Records network state on the view model, bumping a revision on each change; on a return to
 * ONLINE it dismisses certain notices and forces network reads to retry.
 */
package com.elteto.app

import com.elteto.feature.bootstrap.BootstrapNetworkState
import kotlinx.coroutines.flow.FlowCollector

internal class NetworkStateCollector(
    private val viewModel: AccountViewModel,
) : FlowCollector<BootstrapNetworkState> {
    override suspend fun emit(state: BootstrapNetworkState) {
        if (state != viewModel.observedNetwork) {
            viewModel.networkRevision += 1
        }
        // Read before observedNetwork is overwritten, so only a change into ONLINE counts.
        val recovered =
            state == BootstrapNetworkState.ONLINE &&
                viewModel.observedNetwork != BootstrapNetworkState.ONLINE
        viewModel.observedNetwork = state
        if (recovered) {
            if (viewModel.mutableUiState.value.networkNotice?.code in setOf("N1", "N2", "V2")) {
                viewModel.dismissNetworkNotice()
            }
            viewModel.retryNetworkReads(force = true)
        }
    }
}

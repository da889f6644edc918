/*
 * Tracks the single network currently followed and publishes its bootstrap state as a StateFlow,
 * driven by the three network callbacks. Each accepted change increments generation, so a caller
 * holding an older value can tell that state has moved on. All callbacks are synchronized, so
 * network, counter and state change together.
 */
package com.elteto.app

import com.elteto.feature.bootstrap.BootstrapNetworkState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DefaultBootstrapNetworkState<N>(initialNetwork: N?, initialState: BootstrapNetworkState) {
    private val mutableState = MutableStateFlow(initialState)
    val state: StateFlow<BootstrapNetworkState> = mutableState.asStateFlow()

    private var currentNetwork: N? = initialNetwork

    @Volatile
    var generation: Long = 0
        private set

    @Synchronized
    fun onAvailable(network: N) {
        // A different network starts as LIMITED until its capabilities arrive, while a repeated
        // onAvailable for the same network keeps the state.
        if (currentNetwork != network) {
            generation += 1
            mutableState.value = BootstrapNetworkState.LIMITED
        }
        currentNetwork = network
    }

    @Synchronized
    fun onCapabilitiesChanged(
        network: N,
        state: BootstrapNetworkState,
    ) {
        // Callbacks for a network other than the followed one are ignored.
        if (currentNetwork == network && mutableState.value != state) {
            generation += 1
            mutableState.value = state
        }
    }

    @Synchronized
    fun onLost(network: N) {
        // Losing a network that is not followed changes nothing.
        if (currentNetwork == network) {
            generation += 1
            currentNetwork = null
            mutableState.value = BootstrapNetworkState.OFFLINE
        }
    }
}

/*
 * Keeps each underlying network's state in a map and republishes the aggregate through a StateFlow
 * after every change. The callbacks are synchronized, so each map update and its resolved value
 * are published together, in call order.
 */
package com.elteto.app

import com.elteto.core.network.DeviceNetworkState
import com.elteto.feature.bootstrap.BootstrapNetworkState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Folds the signal of every concurrently available *underlying* network into one aggregate
 * [BootstrapNetworkState]. ONLINE dominates LIMITED dominates OFFLINE.
 */
class UnderlyingNetworkState<N>(
    initial: Map<N, BootstrapNetworkState> = emptyMap(),
) {
    private val networks: MutableMap<N, BootstrapNetworkState> = initial.toMutableMap()
    private val mutableState = MutableStateFlow(resolve())
    val state: StateFlow<BootstrapNetworkState> = mutableState.asStateFlow()

    @Synchronized
    fun onAvailable(network: N) {
        // A newly available network counts as LIMITED until a capabilities update arrives.
        // putIfAbsent keeps the known state if onAvailable repeats for the same network.
        networks.putIfAbsent(network, BootstrapNetworkState.LIMITED)
        mutableState.value = resolve()
    }

    @Synchronized
    fun onLost(network: N) {
        networks.remove(network)
        mutableState.value = resolve()
    }

    @Synchronized
    fun onCapabilitiesChanged(network: N, state: BootstrapNetworkState) {
        // Updates for networks that are not currently tracked are ignored, so a late capabilities
        // callback cannot add back a lost network.
        if (!networks.containsKey(network)) return
        networks[network] = state
        mutableState.value = resolve()
    }

    private fun resolve(): BootstrapNetworkState = when {
        // For example, one LIMITED and one ONLINE network resolve to ONLINE, and an empty map
        // resolves to OFFLINE.
        networks.values.any { it == BootstrapNetworkState.ONLINE } -> BootstrapNetworkState.ONLINE
        networks.values.any { it == BootstrapNetworkState.LIMITED } -> BootstrapNetworkState.LIMITED
        else -> BootstrapNetworkState.OFFLINE
    }
}

fun deviceNetworkState(state: BootstrapNetworkState): DeviceNetworkState = when (state) {
    BootstrapNetworkState.ONLINE -> DeviceNetworkState.ONLINE
    BootstrapNetworkState.OFFLINE -> DeviceNetworkState.OFFLINE
    BootstrapNetworkState.LIMITED -> DeviceNetworkState.LIMITED
}

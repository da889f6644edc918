/*
 * Stores each emitted pair of boost flags into the container's boostFlags value, replacing the
 * previous pair.
 */
package com.elteto.app

import kotlinx.coroutines.flow.FlowCollector

private class BoostFlagsCollector(private val container: AppContainer) : FlowCollector<Pair<Boolean, Boolean>> {
    override suspend fun emit(value: Pair<Boolean, Boolean>) { container.boostFlags.value = value }
}

/*
 * Exposes a source flow as a RoutingMode flow; each collection subscribes to the source anew and
 * converts values through AppPreferencesStoreMap12Collector, which reads the store's keys.
 */
package com.elteto.core.storage

import com.elteto.core.model.RoutingMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AppPreferencesStoreMap12<T>(
    private val source: Flow<T>,
    private val store: AppPreferencesStore,
) : Flow<RoutingMode> {
    override suspend fun collect(collector: FlowCollector<RoutingMode>) {
        source.collect(AppPreferencesStoreMap12Collector<T>(collector, store))
    }
}

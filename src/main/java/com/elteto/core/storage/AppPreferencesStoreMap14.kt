/*
 * Exposes a source flow as a flow of routing rule lists; every collection re-subscribes to the
 * source and decodes values through AppPreferencesStoreMap14Collector.
 */
package com.elteto.core.storage

import com.elteto.core.model.RoutingRule
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AppPreferencesStoreMap14<T>(
    private val source: Flow<T>,
    private val store: AppPreferencesStore,
) : Flow<List<RoutingRule>> {
    override suspend fun collect(collector: FlowCollector<List<RoutingRule>>) {
        source.collect(AppPreferencesStoreMap14Collector<T>(collector, store))
    }
}

/*
 * Adapts a source flow into a flow of language strings by collecting the source through
 * AppPreferencesStoreMap11Collector on every collection.
 */
package com.elteto.core.storage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AppPreferencesStoreMap11<T>(
    private val source: Flow<T>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(AppPreferencesStoreMap11Collector<T>(collector))
    }
}

/*
 * Presents a source flow as a string flow: each collection subscribes to the source again, routing
 * its values through AppPreferencesStoreMap10Collector with the store.
 */
package com.elteto.core.storage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AppPreferencesStoreMap10<T>(
    private val source: Flow<T>,
    private val store: AppPreferencesStore,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(AppPreferencesStoreMap10Collector<T>(collector, store))
    }
}

/*
 * Exposes a source flow as a nullable string flow, collecting the source through
 * AppPreferencesStoreMap13Collector with the store on every collection.
 */
package com.elteto.core.storage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AppPreferencesStoreMap13<T>(
    private val source: Flow<T>,
    private val store: AppPreferencesStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(AppPreferencesStoreMap13Collector<T>(collector, store))
    }
}

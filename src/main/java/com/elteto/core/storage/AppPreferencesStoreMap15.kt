/*
 * Exposes a source flow as a flow of string sets, collecting the source through
 * AppPreferencesStoreMap15Collector with the store each time.
 */
package com.elteto.core.storage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AppPreferencesStoreMap15<T>(
    private val source: Flow<T>,
    private val store: AppPreferencesStore,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        source.collect(AppPreferencesStoreMap15Collector<T>(collector, store))
    }
}

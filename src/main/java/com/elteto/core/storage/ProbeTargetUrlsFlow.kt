/*
 * Exposes upstream Preferences as a List<String> flow. Every collect call runs one upstream
 * collection, in which ProbeTargetUrlsCollector decodes each snapshot into the list it emits.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProbeTargetUrlsFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppPreferencesStore
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(
            ProbeTargetUrlsCollector(
                collector = collector,
                store = store
            )
        )
    }
}

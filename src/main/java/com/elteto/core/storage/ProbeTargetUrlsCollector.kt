/*
 * Passes each snapshot's raw probeTargetUrls entry, which is null when the key is absent, through
 * store.decodeStringList. It then forwards the resulting list to the wrapped collector.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ProbeTargetUrlsCollector(
    private val collector: FlowCollector<List<String>>,
    private val store: AppPreferencesStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(
            store.decodeStringList(value[store.environmentPreferenceKeys.probeTargetUrls])
        )
    }
}

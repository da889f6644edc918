package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the selected routing template id from each Preferences snapshot, or null when none is
 * usable.
 */
internal class AppPreferencesStoreMap13Collector<T>(
    private val collector: FlowCollector<String?>,
    private val store: AppPreferencesStore,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The takeIf maps both a missing key and blank text such as "  " to null, so downstream
        // sees one form of "no selection".
        collector.emit((value as Preferences)[with(store.environmentPreferenceKeys) { routingSelectedTemplateId }].takeIf { !it.isNullOrBlank() })
    }
}

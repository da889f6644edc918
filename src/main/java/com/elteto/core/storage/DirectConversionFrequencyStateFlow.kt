/*
 * Maps each Preferences snapshot to the stored direct conversion frequency state string. The flow
 * hands a key-reading lambda to the wrapping collector, which applies it to every upstream value
 * and forwards the result.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DirectConversionFrequencyStateFlow(
    private val flow: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(
            FlowCollectorDirectConversionFrequencyStateWrap(
                collector,
                store,
            ) { prefs ->
                prefs[store.environmentPreferenceKeys.directConversionFrequencyState]
            },
        )
    }
}

private class FlowCollectorDirectConversionFrequencyStateWrap(
    private val collector: FlowCollector<String?>,
    private val store: AppPreferencesStore,
    private val extractor: (Preferences) -> String?,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(extractor(value))
    }
}

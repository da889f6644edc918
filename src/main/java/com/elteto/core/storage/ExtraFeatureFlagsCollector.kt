/*
 * Reads the extra-feature-flags JSON string, which may be null, from each Preferences snapshot and
 * emits whatever map store.decodeExtraFeatureFlags builds from it.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences

internal class ExtraFeatureFlagsCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Map<String, Boolean>>,
    private val store: AppPreferencesStore
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(store.decodeExtraFeatureFlags(value[store.environmentPreferenceKeys.extraFeatureFlagsJson]))
    }
}

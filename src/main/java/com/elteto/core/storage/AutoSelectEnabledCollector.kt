/*
 * Turns each preferences snapshot into the auto-select flag and passes it downstream, sending
 * false whenever the key has never been stored.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AutoSelectEnabledCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.autoSelectEnabled] ?: false)
    }
}

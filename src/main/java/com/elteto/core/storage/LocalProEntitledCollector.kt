/*
 * Reads the local pro entitlement flag from each Preferences snapshot under the environment's key
 * set and passes it on, emitting false when it is unset.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LocalProEntitledCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.localProEntitled] ?: false)
    }
}

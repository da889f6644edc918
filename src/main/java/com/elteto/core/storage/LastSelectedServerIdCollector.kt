/*
 * Emits the raw lastSelectedServerId for each snapshot, null when absent, without deriving any
 * connection mode from it.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastSelectedServerIdCollector(
    private val collector: FlowCollector<String?>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.lastSelectedServerId])
    }
}

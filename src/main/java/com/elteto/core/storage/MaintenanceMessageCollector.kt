/*
 * Emits the stored maintenanceMessage of the store's environment for each snapshot, or null when
 * no message is stored.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class MaintenanceMessageCollector(
    private val collector: FlowCollector<String?>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.maintenanceMessage])
    }
}

/*
 * Maps each Preferences snapshot to the maintenanceMode flag for the wrapped collector. An absent
 * key reads as false, so downstream never sees null.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class MaintenanceModeCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: AppPreferencesStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.maintenanceMode] ?: false)
    }
}

/*
 * A cold Flow: every collect call runs upstream through a fresh MaintenanceMessageCollector, so
 * each snapshot yields one nullable message.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MaintenanceMessageFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(MaintenanceMessageCollector(collector, store))
    }
}

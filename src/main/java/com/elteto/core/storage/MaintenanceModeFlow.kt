/*
 * Exposes an upstream Preferences flow as a Boolean flow. Each collect call collects upstream once
 * through MaintenanceModeCollector, so repeated identical values are emitted again without
 * filtering.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MaintenanceModeFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppPreferencesStore
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(
            MaintenanceModeCollector(
                collector = collector,
                store = store
            )
        )
    }
}

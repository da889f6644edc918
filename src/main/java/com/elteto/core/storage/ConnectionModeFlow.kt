/*
 * A cold Flow that wraps upstream Preferences in ConnectionModeCollector; AppPreferencesStore
 * builds its connectionMode property from it over dataStore.data.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConnectionModeFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(ConnectionModeCollector(collector, store))
    }
}

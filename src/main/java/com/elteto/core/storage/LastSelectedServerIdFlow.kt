/*
 * A cold Flow that routes each upstream Preferences collection through a new
 * LastSelectedServerIdCollector, emitting nullable server ids.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastSelectedServerIdFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(LastSelectedServerIdCollector(collector, store))
    }
}

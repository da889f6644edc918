/*
 * Each collect of this Flow collects the preferences flow once and passes every snapshot through
 * LocalProEntitledCollector, so subscribers see a Boolean that defaults to false.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LocalProEntitledFlow(
    private val preferences: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        preferences.collect(LocalProEntitledCollector(collector, store))
    }
}

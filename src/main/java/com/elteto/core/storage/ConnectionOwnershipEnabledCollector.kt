/*
 * Turns each Preferences snapshot into the connection-ownership Boolean and passes it to the
 * wrapped collector, emitting false when the key is unset.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences

internal class ConnectionOwnershipEnabledCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Boolean>,
    private val store: AppPreferencesStore
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.connectionOwnershipEnabled] ?: false)
    }
}

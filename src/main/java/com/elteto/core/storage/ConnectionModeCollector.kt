/*
 * Emits the store's resolvedConnectionMode for each snapshot; with(store) brings that internal
 * extension into scope, so the output is "auto" or "manual".
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ConnectionModeCollector(
    private val collector: FlowCollector<String>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(with(store) { value.resolvedConnectionMode() })
    }
}

/*
 * Emits the update message from each preferences snapshot to the downstream collector, or null
 * when the key is unset.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateMessageCollector(
    private val downstream: FlowCollector<String?>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[store.environmentPreferenceKeys.updateMessage])
    }
}

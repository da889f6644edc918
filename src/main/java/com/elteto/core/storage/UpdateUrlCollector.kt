/*
 * Passes the update URL from each preferences snapshot downstream unchanged, emitting null when no
 * URL has been stored.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateUrlCollector(
    private val downstream: FlowCollector<String?>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[store.environmentPreferenceKeys.updateUrl])
    }
}

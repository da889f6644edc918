/*
 * Emits the favorite server id set from each Preferences snapshot under the store's environment
 * key.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class AppPreferencesStoreMap15Collector<T>(
    private val collector: FlowCollector<Set<String>>,
    private val store: AppPreferencesStore,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // orEmpty turns an unset key into an empty set, so collectors never receive null.
        collector.emit((value as Preferences)[with(store.environmentPreferenceKeys) { favoriteServerIds }].orEmpty())
    }
}

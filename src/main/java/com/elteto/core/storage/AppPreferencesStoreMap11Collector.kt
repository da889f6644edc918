/*
 * Maps each Preferences snapshot to its app language value, emitting "system" when the key is
 * absent; any non-Preferences value fails the cast.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class AppPreferencesStoreMap11Collector<T>(
    private val collector: FlowCollector<String>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit((value as Preferences)[AppPreferencesStore.PreferenceKeys.appLanguage] ?: "system")
    }
}

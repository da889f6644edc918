/*
 * Emits whether the kill switch is on for each Preferences snapshot, reading the store's
 * environment key and treating an unset key as false.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class AppPreferencesStoreMap16Collector<T>(
    private val collector: FlowCollector<Boolean>,
    private val store: AppPreferencesStore,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit((value as Preferences)[with(store.environmentPreferenceKeys) { killSwitchEnabled }] ?: false)
    }
}

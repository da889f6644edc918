/*
 * Maps each DataStore Preferences snapshot to the force-update flag and forwards it downstream,
 * emitting false whenever the key is absent.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ForceUpdateEnabledCollector(
    private val downstream: FlowCollector<Boolean>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[store.environmentPreferenceKeys.forceUpdateEnabled] ?: false)
    }
}

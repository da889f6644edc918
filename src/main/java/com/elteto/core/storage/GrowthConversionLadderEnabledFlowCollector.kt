/*
 * Maps each upstream preferences snapshot to the conversion-ladder flag and forwards it
 * downstream.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class GrowthConversionLadderEnabledFlowCollector<T>(
    private val collector: FlowCollector<Boolean>,
    private val store: AppPreferencesStore,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException if upstream emits anything other than Preferences.
        val preferences = value as Preferences
        // An absent key yields null, which becomes false here.
        collector.emit(preferences[store.environmentPreferenceKeys.growthConversionLadderEnabled] ?: false)
    }
}

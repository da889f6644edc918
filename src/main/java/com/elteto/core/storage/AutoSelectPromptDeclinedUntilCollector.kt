/*
 * Receives each Preferences snapshot and emits autoSelectPromptDeclinedUntil to the downstream
 * collector, using 0 when that environment key is absent.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AutoSelectPromptDeclinedUntilCollector(
    private val collector: FlowCollector<Long>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.autoSelectPromptDeclinedUntil] ?: 0L)
    }
}

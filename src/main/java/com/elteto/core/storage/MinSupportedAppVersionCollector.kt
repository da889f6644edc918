/*
 * Forwards the minimum supported app version from each preferences snapshot to the downstream
 * collector, passing null through when the key was never written.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class MinSupportedAppVersionCollector(
    private val downstream: FlowCollector<String?>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[store.environmentPreferenceKeys.minSupportedAppVersion])
    }
}

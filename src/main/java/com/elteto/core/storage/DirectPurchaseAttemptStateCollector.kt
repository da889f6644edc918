/*
 * Passes the stored direct-purchase attempt state from each Preferences snapshot downstream,
 * emitting null when no value is stored under that key.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences

internal class DirectPurchaseAttemptStateCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String?>,
    private val store: AppPreferencesStore
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.directPurchaseAttemptState])
    }
}

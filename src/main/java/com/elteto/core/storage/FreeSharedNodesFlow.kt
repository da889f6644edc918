/*
 * Exposes the free shared nodes flag as a boolean stream, reading the store's key from every
 * Preferences snapshot the upstream flow delivers.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FreeSharedNodesFlow(
    private val flow: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(
            FreeSharedNodesCollector(
                collector,
                store,
            ),
        )
    }
}

private class FreeSharedNodesCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Because the key is read afresh on each emission, removing it from the preferences turns
        // the output back to false.
        collector.emit(value[store.environmentPreferenceKeys.freeSharedNodesEnabled] ?: false)
    }
}

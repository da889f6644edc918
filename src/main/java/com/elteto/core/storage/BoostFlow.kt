/*
 * Turns a stream of Preferences snapshots into a stream of booleans by reading the boost flag from
 * each snapshot.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BoostFlow(
    private val flow: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(
            BoostCollector(
                collector,
                store,
            ),
        )
    }
}

private class BoostCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // One Boolean goes out per upstream snapshot, and a missing key is read as false, so an
        // empty store reports boost as off.
        collector.emit(value[store.environmentPreferenceKeys.boostEnabled] ?: false)
    }
}

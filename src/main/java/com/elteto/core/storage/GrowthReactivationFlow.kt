/*
 * Reads the growth reactivation flag from every Preferences snapshot and emits it downstream
 * whenever this flow is collected.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GrowthReactivationFlow(
    private val flow: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(
            GrowthReactivationFlowCollector(
                collector,
                store,
            ),
        )
    }
}

private class GrowthReactivationFlowCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key counts as disabled, so consumers see false until the flag is first written.
        collector.emit(value[store.environmentPreferenceKeys.growthReactivationEnabled] ?: false)
    }
}

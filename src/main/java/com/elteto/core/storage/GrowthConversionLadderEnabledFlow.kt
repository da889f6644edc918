/*
 * Turns a stream of preference snapshots into a stream of the conversion-ladder flag; each collect
 * subscribes upstream anew through a mapping collector.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GrowthConversionLadderEnabledFlow(
    private val flow: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(GrowthConversionLadderEnabledFlowCollector(collector, store))
    }
}

/*
 * Turns a stream of preference snapshots into a stream of the routing flag; each collect starts
 * its own upstream collection through a mapping collector.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RoutingEnabledFlow(
    private val flow: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(RoutingEnabledFlowCollector(collector, store))
    }
}

/*
 * Adapts a Preferences flow into a flow of flag maps; each collect call subscribes upstream
 * through a new ExtraFeatureFlagsCollector, emitting one decoded map per snapshot.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences

internal class ExtraFeatureFlagsFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<Preferences>,
    private val store: AppPreferencesStore
) : kotlinx.coroutines.flow.Flow<Map<String, Boolean>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Map<String, Boolean>>) =
        upstream.collect(ExtraFeatureFlagsCollector(collector, store))
}

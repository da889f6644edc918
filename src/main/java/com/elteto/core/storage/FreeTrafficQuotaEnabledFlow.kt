/*
 * Adapts a Preferences flow into a Boolean flow; every collect call subscribes upstream through a
 * new FreeTrafficQuotaEnabledCollector, mapping each snapshot as it arrives.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences

internal class FreeTrafficQuotaEnabledFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<Preferences>,
    private val store: AppPreferencesStore
) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) =
        upstream.collect(FreeTrafficQuotaEnabledCollector(collector, store))
}

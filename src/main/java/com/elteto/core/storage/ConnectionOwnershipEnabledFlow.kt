/*
 * Adapts a Preferences flow into a Boolean flow; every collect call subscribes upstream through a
 * new ConnectionOwnershipEnabledCollector, mapping each snapshot as it arrives.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences

internal class ConnectionOwnershipEnabledFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<Preferences>,
    private val store: AppPreferencesStore
) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) =
        upstream.collect(ConnectionOwnershipEnabledCollector(collector, store))
}

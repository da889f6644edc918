/*
 * Adapts a Preferences flow into a nullable String flow; each collect call subscribes upstream
 * through a new DirectPurchaseAttemptStateCollector, forwarding one value per snapshot.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences

internal class DirectPurchaseAttemptStateFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<Preferences>,
    private val store: AppPreferencesStore
) : kotlinx.coroutines.flow.Flow<String?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) =
        upstream.collect(DirectPurchaseAttemptStateCollector(collector, store))
}

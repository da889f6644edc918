package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import com.elteto.core.model.RoutingRule
import kotlinx.coroutines.flow.FlowCollector

/**
 * Decodes the user routing rules stored under the store's environment key in each Preferences
 * snapshot, emitting the resulting list.
 */
internal class AppPreferencesStoreMap14Collector<T>(
    private val collector: FlowCollector<List<RoutingRule>>,
    private val store: AppPreferencesStore,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The raw stored value, possibly null when unset, goes straight to decodeRoutingRules,
        // which decides what an absent entry decodes to.
        collector.emit(
            store.decodeRoutingRules((value as Preferences)[with(store.environmentPreferenceKeys) { routingUserRules }]),
        )
    }
}

/*
 * Turns each Preferences snapshot into a RoutingMode, using the store's environment-specific
 * routing key.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import com.elteto.core.model.RoutingMode
import kotlinx.coroutines.flow.FlowCollector

internal class AppPreferencesStoreMap12Collector<T>(
    private val collector: FlowCollector<RoutingMode>,
    private val store: AppPreferencesStore,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Stored names that no longer match an enum constant fall back to GLOBAL.
        collector.emit(
            runCatching {
                // A missing key becomes GLOBAL.name, so it resolves to GLOBAL, and a stored "FOO"
                // throws in valueOf and also yields GLOBAL; runCatching also catches a failed
                // Preferences cast.
                RoutingMode.valueOf((value as Preferences)[with(store.environmentPreferenceKeys) { routingMode }] ?: RoutingMode.GLOBAL.name)
            }.getOrDefault(RoutingMode.GLOBAL),
        )
    }
}

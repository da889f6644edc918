/*
 * Turns each Preferences snapshot into a PremiumAccessSource and emits it, reading the stored enum
 * name under the store's environment preference keys.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import com.elteto.core.model.PremiumAccessSource
import kotlinx.coroutines.flow.FlowCollector

class CachedPremiumAccessSourceCollector(
    private val collector: FlowCollector<PremiumAccessSource>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(
            value[store.environmentPreferenceKeys.cachedPremiumAccessSource]
                ?.let { persistedValue ->
                    runCatching { PremiumAccessSource.valueOf(persistedValue) }.getOrDefault(PremiumAccessSource.NONE)
                }
                ?: PremiumAccessSource.NONE,
        )
    }
}

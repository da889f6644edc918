/*
 * Exposes the cached promo flag as a Flow: each collect call starts its own collection of the
 * preferences flow and maps every snapshot through CachedHasActivePromoCollector.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CachedHasActivePromoFlow(
    private val preferences: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        preferences.collect(
            CachedHasActivePromoCollector(
                collector = collector,
                store = store,
            ),
        )
    }
}

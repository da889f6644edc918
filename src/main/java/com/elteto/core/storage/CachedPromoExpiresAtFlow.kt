/*
 * A Flow of the cached promo expiry string: each collect runs a fresh collection of the
 * preferences flow and maps every snapshot through CachedPromoExpiresAtCollector, so absent keys
 * surface as null.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CachedPromoExpiresAtFlow(
    private val preferences: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        preferences.collect(
            CachedPromoExpiresAtCollector(
                collector = collector,
                store = store,
            ),
        )
    }
}

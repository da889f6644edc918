/*
 * Passes on the cached promo expiry string from each Preferences snapshot unchanged, emitting null
 * when the key is absent, without parsing it.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CachedPromoExpiresAtCollector(
    private val collector: FlowCollector<String?>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.cachedPromoExpiresAt])
    }
}

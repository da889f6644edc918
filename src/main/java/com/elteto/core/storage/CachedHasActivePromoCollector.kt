/*
 * Maps each Preferences snapshot to the cached promo flag and passes it downstream, emitting false
 * when the key is absent.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CachedHasActivePromoCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.cachedHasActivePromo] ?: false)
    }
}

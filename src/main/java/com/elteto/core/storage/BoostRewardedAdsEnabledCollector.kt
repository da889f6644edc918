/*
 * Turns each preferences snapshot into the boosted rewarded ads flag and passes it downstream,
 * sending false whenever the key is absent from storage.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class BoostRewardedAdsEnabledCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.boostRewardedAdsEnabled] ?: false)
    }
}

/*
 * Derives a boolean stream from Preferences snapshots by looking up the growth referral traffic
 * key in each one. A new collector wrapper is built for every collection.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GrowthReferralTrafficFlow(
    private val flow: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(
            GrowthReferralTrafficCollector(
                collector,
                store,
            ),
        )
    }
}

private class GrowthReferralTrafficCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key defaults to false, so an empty preferences file reads as disabled.
        collector.emit(value[store.environmentPreferenceKeys.growthReferralTrafficEnabled] ?: false)
    }
}

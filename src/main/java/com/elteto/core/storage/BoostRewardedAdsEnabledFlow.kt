/*
 * Each collect subscribes to the upstream preferences again and wraps the caller's collector, so
 * every snapshot becomes a Boolean; nothing is cached between collections.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BoostRewardedAdsEnabledFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(BoostRewardedAdsEnabledCollector(collector, store))
    }
}

/*
 * A Flow of the subscription backend plan name: each collect runs the preferences flow and
 * converts every snapshot through SubscriptionBackendPlanNameCollector, emitting null when nothing
 * is stored.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SubscriptionBackendPlanNameFlow(
    private val preferences: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        preferences.collect(SubscriptionBackendPlanNameCollector(collector, store))
    }
}

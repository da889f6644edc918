/*
 * Passes on the subscription backend plan name from each Preferences snapshot unchanged, or null
 * when the key is missing, looked up through the environment preference keys.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SubscriptionBackendPlanNameCollector(
    private val collector: FlowCollector<String?>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.subscriptionBackendPlanName])
    }
}

/*
 * Forwards the stored subscription backend user id from each Preferences snapshot to the wrapped
 * collector, emitting null when that key holds no value.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences

internal class SubscriptionBackendUserIdCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String?>,
    private val store: AppPreferencesStore
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.subscriptionBackendUserId])
    }
}

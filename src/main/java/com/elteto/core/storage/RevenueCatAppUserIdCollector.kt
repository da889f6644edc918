/*
 * Forwards the stored RevenueCat app user id from each Preferences snapshot to the wrapped
 * collector, emitting null while none is stored.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences

internal class RevenueCatAppUserIdCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String?>,
    private val store: AppPreferencesStore
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.revenueCatAppUserId])
    }
}

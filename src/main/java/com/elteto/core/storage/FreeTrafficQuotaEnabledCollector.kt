/*
 * Turns each Preferences snapshot into the free-traffic-quota Boolean for the wrapped collector;
 * an unset key yields true, unlike the connection-ownership default of false.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences

internal class FreeTrafficQuotaEnabledCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Boolean>,
    private val store: AppPreferencesStore
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.freeTrafficQuotaEnabled] ?: true)
    }
}

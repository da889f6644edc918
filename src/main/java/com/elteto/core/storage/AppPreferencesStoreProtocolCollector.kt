/*
 * Turns each Preferences snapshot into a protocol string, reading the store's environment-specific
 * preferred-protocol key, which may be absent, and passing it through normalizeReleaseProtocol
 * before emitting.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AppPreferencesStoreProtocolCollector(
    private val collector: FlowCollector<String>,
    private val store: AppPreferencesStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(
            normalizeReleaseProtocol(value[store.environmentPreferenceKeys.preferredProtocol])
        )
    }
}

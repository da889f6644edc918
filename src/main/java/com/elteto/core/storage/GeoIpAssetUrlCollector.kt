/*
 * Maps each Preferences snapshot to its geoIpAssetUrl entry for the wrapped collector. A missing
 * key is emitted as null rather than skipped.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class GeoIpAssetUrlCollector(
    private val collector: FlowCollector<String?>,
    private val store: AppPreferencesStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.geoIpAssetUrl])
    }
}

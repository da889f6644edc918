/*
 * Maps each Preferences snapshot to its geoSiteAssetUrl entry for the wrapped collector. An absent
 * key still produces an emission, carrying null.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class GeoSiteAssetUrlCollector(
    private val collector: FlowCollector<String?>,
    private val store: AppPreferencesStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.geoSiteAssetUrl])
    }
}

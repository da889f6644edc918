/*
 * Exposes an upstream Preferences flow as a String? flow. Each collect call runs one upstream
 * collection, and GeoSiteAssetUrlCollector turns every snapshot into exactly one downstream value.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GeoSiteAssetUrlFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppPreferencesStore
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(
            GeoSiteAssetUrlCollector(
                collector = collector,
                store = store
            )
        )
    }
}

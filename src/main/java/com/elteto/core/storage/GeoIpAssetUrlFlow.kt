/*
 * Exposes an upstream Preferences flow as a String? flow. Each collect call collects upstream
 * once, and GeoIpAssetUrlCollector looks up and forwards the value from every snapshot.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GeoIpAssetUrlFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppPreferencesStore
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(
            GeoIpAssetUrlCollector(
                collector = collector,
                store = store
            )
        )
    }
}

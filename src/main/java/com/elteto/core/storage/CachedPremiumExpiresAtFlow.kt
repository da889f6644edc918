/*
 * Exposes an upstream Preferences flow as a String? flow. Every collect call starts one collection
 * of upstream, and CachedPremiumExpiresAtCollector looks up and forwards the value from each
 * snapshot.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CachedPremiumExpiresAtFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppPreferencesStore
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(
            CachedPremiumExpiresAtCollector(
                collector = collector,
                store = store
            )
        )
    }
}

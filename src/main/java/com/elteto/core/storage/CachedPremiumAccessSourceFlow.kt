/*
 * Adapts the preferences flow into a Flow of PremiumAccessSource: every collect starts its own
 * collection of the source flow and decodes each snapshot through
 * CachedPremiumAccessSourceCollector, so unreadable values arrive as NONE.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import com.elteto.core.model.PremiumAccessSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CachedPremiumAccessSourceFlow(
    private val preferences: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<PremiumAccessSource> {
    override suspend fun collect(collector: FlowCollector<PremiumAccessSource>) {
        preferences.collect(
            CachedPremiumAccessSourceCollector(
                collector = collector,
                store = store,
            ),
        )
    }
}

/*
 * Exposes an upstream Preferences flow as a String? flow. Each collect call collects upstream
 * once, and ReactivationAttemptStateCollector emits one value per snapshot, including unchanged
 * repeats.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ReactivationAttemptStateFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppPreferencesStore
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(
            ReactivationAttemptStateCollector(
                collector = collector,
                store = store
            )
        )
    }
}

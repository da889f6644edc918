/*
 * A cold Flow: every collect call collects upstream through a new
 * AutoSelectPromptDeclinedUntilCollector, so each snapshot becomes one Long.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutoSelectPromptDeclinedUntilFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(AutoSelectPromptDeclinedUntilCollector(collector, store))
    }
}

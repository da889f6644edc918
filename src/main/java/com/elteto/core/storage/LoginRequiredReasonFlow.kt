/*
 * Each collect subscribes to upstream preferences again and wraps the caller's collector, so every
 * snapshot becomes a nullable reason; nothing is cached between collections.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LoginRequiredReasonFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(LoginRequiredReasonCollector(collector, store))
    }
}

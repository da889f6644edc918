/*
 * Exposes the update message as a cold nullable-string flow; each collect wraps the caller in a
 * new UpdateMessageCollector and collects the preferences flow through it.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow that emits [EnvironmentPreferenceKeys.updateMessage] when set, else null. */
internal class UpdateMessageFlow(
    private val preferencesFlow: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        preferencesFlow.collect(UpdateMessageCollector(collector, store))
    }
}

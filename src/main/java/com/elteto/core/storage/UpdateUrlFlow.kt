/*
 * Provides the update URL as a cold nullable-string flow by collecting the preferences flow
 * through a new UpdateUrlCollector per collect call, one emission per snapshot.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow that emits [EnvironmentPreferenceKeys.updateUrl] when set, else null. */
internal class UpdateUrlFlow(
    private val preferencesFlow: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        preferencesFlow.collect(UpdateUrlCollector(collector, store))
    }
}

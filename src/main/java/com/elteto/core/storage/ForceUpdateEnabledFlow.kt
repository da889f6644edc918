/*
 * Adapts the preferences flow into a cold Boolean flow of the force-update flag, delegating
 * per-snapshot mapping to ForceUpdateEnabledCollector.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow that emits [EnvironmentPreferenceKeys.forceUpdateEnabled]; default false. */
internal class ForceUpdateEnabledFlow(
    private val preferencesFlow: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each upstream snapshot yields one emission, so an unchanged flag is emitted again;
        // nothing here filters duplicates.
        preferencesFlow.collect(ForceUpdateEnabledCollector(collector, store))
    }
}

/*
 * Turns the preferences flow into a cold flow of the minimum supported version string; each
 * collect subscribes upstream anew with its own MinSupportedAppVersionCollector.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow that emits [EnvironmentPreferenceKeys.minSupportedAppVersion] when set, else null. */
internal class MinSupportedAppVersionFlow(
    private val preferencesFlow: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        preferencesFlow.collect(MinSupportedAppVersionCollector(collector, store))
    }
}

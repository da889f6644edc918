/*
 * Presents the localized update messages as a cold flow of maps; collecting it collects the
 * preferences flow through a fresh UpdateMessageI18nCollector, so decoding reruns on every
 * snapshot.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow that emits [EnvironmentPreferenceKeys.updateMessageI18n] decoded as map. */
internal class UpdateMessageI18nFlow(
    private val preferencesFlow: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<Map<String, String>> {
    override suspend fun collect(collector: FlowCollector<Map<String, String>>) {
        preferencesFlow.collect(UpdateMessageI18nCollector(collector, store))
    }
}

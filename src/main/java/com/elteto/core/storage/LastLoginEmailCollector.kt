/*
 * Passes on the stored last login email for each snapshot, sending null when it is absent, empty
 * or whitespace only, such as "  ".
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastLoginEmailCollector(
    private val collector: FlowCollector<String?>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.lastLoginEmail]?.takeIf { it.isNotBlank() })
    }
}

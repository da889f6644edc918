/*
 * Passes on the stored login required reason for each snapshot, sending null when it is absent,
 * empty or whitespace only, such as "  ".
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LoginRequiredReasonCollector(
    private val collector: FlowCollector<String?>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.loginRequiredReason]?.takeIf { it.isNotBlank() })
    }
}

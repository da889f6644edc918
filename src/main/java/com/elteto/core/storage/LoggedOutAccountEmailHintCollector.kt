package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Emits the logged-out account email hint, or null when it is missing or blank. */
class LoggedOutAccountEmailHintCollector(
    private val collector: FlowCollector<String?>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Whitespace-only values collapse to null; non-blank values pass through untrimmed, so
        // surrounding spaces survive.
        collector.emit(
            value[store.environmentPreferenceKeys.loggedOutAccountEmailHint]?.takeIf { it.isNotBlank() },
        )
    }
}

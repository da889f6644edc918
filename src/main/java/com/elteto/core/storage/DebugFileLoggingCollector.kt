/*
 * Reads the debug logging flag from a key that is not scoped by environment. For every snapshot
 * without that key, it queries EltetoLogPolicy again.
 */
package com.elteto.core.storage

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DebugFileLoggingCollector(
    private val collector: FlowCollector<Boolean>,
    private val context: Context,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val stored = value[AppPreferencesStore.PreferenceKeys.debugFileLoggingEnabled]
        // An explicit stored value wins; only when unset does EltetoLogPolicy decide.
        collector.emit(stored ?: EltetoLogPolicy.isEnabled(context))
    }
}

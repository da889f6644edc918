/*
 * Stores the debug file logging flag into mutable preferences, overwriting whatever value that key
 * held before.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.MutablePreferences
import com.elteto.core.storage.AppPreferencesStore.PreferenceKeys

internal fun MutablePreferences.applyDebugFileLoggingEnabled(value: Boolean) {
    this[PreferenceKeys.debugFileLoggingEnabled] = value
}

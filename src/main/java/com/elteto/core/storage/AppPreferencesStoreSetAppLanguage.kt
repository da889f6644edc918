/*
 * Writes the app language string into mutable preferences, replacing any earlier value under that
 * key.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.MutablePreferences
import com.elteto.core.storage.AppPreferencesStore.PreferenceKeys

internal fun MutablePreferences.applyAppLanguage(value: String) {
    this[PreferenceKeys.appLanguage] = value
}

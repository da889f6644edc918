/*
 * Stores whether push permission has been requested as a Boolean under its PreferenceKeys entry,
 * overwriting earlier values.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.MutablePreferences
import com.elteto.core.storage.AppPreferencesStore.PreferenceKeys

internal fun MutablePreferences.applyPushPermissionRequested(value: Boolean) {
    this[PreferenceKeys.pushPermissionRequested] = value
}

/*
 * Writes the privacy accepted flag; once stored, the privacy collector reads it instead of the
 * bootstrap fallback.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.MutablePreferences
import com.elteto.core.storage.AppPreferencesStore.PreferenceKeys

internal fun MutablePreferences.applyPrivacyAccepted(value: Boolean) {
    this[PreferenceKeys.privacyAccepted] = value
}

/*
 * Records the onboarding completed flag in mutable preferences under its shared PreferenceKeys
 * entry.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.MutablePreferences
import com.elteto.core.storage.AppPreferencesStore.PreferenceKeys

internal fun MutablePreferences.applyOnboardingCompleted(value: Boolean) {
    this[PreferenceKeys.onboardingCompleted] = value
}

/*
 * Sets the pending onboarding paywall flag on mutable preferences, replacing any previously stored
 * value.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.MutablePreferences
import com.elteto.core.storage.AppPreferencesStore.PreferenceKeys

internal fun MutablePreferences.applyPendingOnboardingPaywall(value: Boolean) {
    this[PreferenceKeys.pendingOnboardingPaywall] = value
}

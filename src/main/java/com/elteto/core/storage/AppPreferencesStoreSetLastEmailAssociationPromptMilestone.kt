/*
 * Writes or clears the last email-association prompt milestone. Unlike the shared PreferenceKeys
 * setters, it takes the key from the store's environment-specific key set, so the receiver store
 * decides which entry is touched.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.MutablePreferences

internal fun AppPreferencesStore.applyLastEmailAssociationPromptMilestone(
    preferences: MutablePreferences,
    value: Int?
) {
    // A null milestone clears the stored value
    if (value == null) {
        preferences.remove(environmentPreferenceKeys.lastEmailAssociationPromptMilestone)
    } else {
        preferences[environmentPreferenceKeys.lastEmailAssociationPromptMilestone] = value
    }
}

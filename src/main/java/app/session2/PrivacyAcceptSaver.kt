package app.session2

import android.util.Log
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

/**
 * Mutation and persistence block for privacy acceptance.
 * Logs errors via [Log.e] if a write fails.
 */
internal class PrivacyAcceptSaver(private val repository: AppContainer) {
    suspend fun save() {
        // Any failure in either write is logged and swallowed; if the DataStore edit fails, the
        // SharedPreferences flag may already be set.
        runCatching {
            val preferences = repository.appPreferences

            // Store the flag in SharedPreferences
            preferences.sharedPreferences.edit().putBoolean("privacy_accepted", true).apply()

            // Flush to DataStore
            preferences.dataStore.edit { it[booleanPreferencesKey("privacy_accepted")] = true }
        }.onFailure { error ->
            Log.e("EltetoApp", "Failed to persist privacy acceptance", error)
        }
    }

}

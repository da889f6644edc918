/*
 * Keeps a session marker and a serialized StoredSession in the shared preferences DataStore. Both
 * keys carry an environment suffix, so each environment keeps its own values. Reads take one
 * snapshot of the data and do not keep observing it.
 */
package app.storage

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.model.StoredSession
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

internal class SessionStore2(
    private val context: Context,
    environment: Environment,
    private val json: Json,
) {
    private val sessionMarkerKey =
        stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("secure_session_marker", environment))
    private val storedSessionKey =
        stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("stored_session_json", environment))

    suspend fun clearSession() {
        // Both keys are removed within one edit transaction, so no reader sees only one of them
        // cleared.
        context.sessionDataStore.edit { preferences ->
            preferences.remove(sessionMarkerKey)
            preferences.remove(storedSessionKey)
        }
    }

    suspend fun readStoredSession(): StoredSession? {
        val raw = context.sessionDataStore.data.first()[storedSessionKey] ?: return null
        // A value that fails to decode gives null, the same result as a missing key.
        return runCatching {
            json.decodeFromString(StoredSession.serializer(), raw)
        }.getOrNull()
    }

    suspend fun readSessionId(): String? {
        // Returns the marker string as stored, or null if it is absent.
        return context.sessionDataStore.data.first()[sessionMarkerKey]
    }
}

/*
 * Stores a session marker string and reads or clears a legacy JSON-encoded StoredSession in the
 * sessionDataStore preferences, using two environment-scoped keys. Reads take one snapshot of the
 * stored data, while writes and removals each run in their own edit transaction.
 */
package com.elteto.core.storage

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.elteto.core.model.StoredSession
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

internal class DataStoreSessionMetadataStore(
    private val context: Context,
    environment: StorageEnvironment,
    private val json: Json,
) : SessionMetadataStore {
    /**
     * Both key names are built by environmentScopedStorageName from the given environment.
     */
    private val markerKey = stringPreferencesKey(environmentScopedStorageName("secure_session_marker", environment))
    private val legacySessionKey = stringPreferencesKey(environmentScopedStorageName("stored_session_json", environment))

    override suspend fun readMarker(): String? {
        // first() waits for the current preferences snapshot and returns it, and a key that was
        // never written reads as null.
        return context.sessionDataStore.data.first()[markerKey]
    }

    override suspend fun writeMarker(marker: String) {
        context.sessionDataStore.edit { prefs ->
            prefs[markerKey] = marker
        }
    }

    override suspend fun readLegacySession(): StoredSession? {
        val preferences = context.sessionDataStore.data.first()
        // A missing key returns null before any decoding is attempted.
        val value = preferences[legacySessionKey] ?: return null
        // A stored value that no longer decodes is treated as absent.
        return runCatching { json.decodeFromString(StoredSession.serializer(), value) }.getOrNull()
    }

    override suspend fun clearLegacySession() {
        context.sessionDataStore.edit { prefs ->
            prefs.remove(legacySessionKey)
        }
    }

    /**
     * Removing a key that is not present leaves the other preferences unchanged.
     */
    override suspend fun clearMarker() {
        context.sessionDataStore.edit { prefs ->
            prefs.remove(markerKey)
        }
    }
}

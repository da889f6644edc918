/*
 * Keeps one StoredSession as a JSON string under a single key in sessionDataStore. The session
 * flow decodes it again on every change to the store and emits null while the key is missing. save
 * writes it and clear removes it.
 */
package com.elteto.core.storage

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.elteto.core.model.StoredSession

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/**
 * The default Json ignores unknown keys, so stored JSON with fields StoredSession lacks still
 * decodes rather than emitting null.
 */
class DataStoreSessionStore(
    private val context: Context,
    private val json: Json = Json { ignoreUnknownKeys = true },
) : SessionStore {
    // A stored session that can no longer be decoded is treated as absent.
    override val session: Flow<StoredSession?> = context.sessionDataStore.data.map { preferences ->
        val encoded = preferences[SESSION_JSON] ?: return@map null
        runCatching {
            json.decodeFromString<StoredSession>(encoded)
        }.getOrNull()
    }

    // Replaces any earlier session, and collectors of session then receive the new value.
    override suspend fun save(session: StoredSession) {
        context.sessionDataStore.edit { preferences ->
            preferences[SESSION_JSON] = json.encodeToString(StoredSession.serializer(), session)
        }
    }

    override suspend fun clear() {
        context.sessionDataStore.edit { preferences ->
            preferences.remove(SESSION_JSON)
        }
    }

    private companion object {
        val SESSION_JSON = stringPreferencesKey("stored_session_json")
    }
}

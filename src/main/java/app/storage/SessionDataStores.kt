/*
 * Gives every Context one process-wide preferences DataStore; the delegate creates a single
 * instance for that name.
 */
package app.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "lumora_session_store",
)

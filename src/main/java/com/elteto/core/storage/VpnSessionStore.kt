/*
 * Persists one PersistedVpnSession as JSON in a single file under the given directory, and load,
 * save and clear each run on the IO dispatcher. load returns null both when the file is absent and
 * when its contents fail to decode, so a corrupt file reads as no session until save overwrites it
 * or clear deletes it.
 */
package com.elteto.core.storage

import android.content.Context
import com.elteto.core.model.PersistedVpnSession
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class VpnSessionStore(
    directory: File,
    environment: StorageEnvironment = StorageEnvironment.PRODUCTION,
    private val json: Json = Json { ignoreUnknownKeys = true }
) {
    constructor(
        context: Context,
        environment: StorageEnvironment = StorageEnvironment.PRODUCTION,
        json: Json = Json { ignoreUnknownKeys = true }
    ) : this(context.filesDir, environment, json)

    // The file name is passed through environmentScopedStorageName, so each storage environment
    // gets its own file in the same directory.
    private val sessionFile = File(
        directory,
        environmentScopedStorageName("vpn_session.json", environment)
    )

    suspend fun load(): PersistedVpnSession? = withContext(Dispatchers.IO) {
        if (!sessionFile.exists()) return@withContext null
        runCatching {
            json.decodeFromString(PersistedVpnSession.serializer(), sessionFile.readText())
        }.getOrNull()
    }

    suspend fun save(session: PersistedVpnSession) = withContext(Dispatchers.IO) {
        sessionFile.writeText(json.encodeToString(PersistedVpnSession.serializer(), session))
    }

    suspend fun clear() = withContext(Dispatchers.IO) {
        if (sessionFile.exists()) {
            sessionFile.delete()
        }
    }
}

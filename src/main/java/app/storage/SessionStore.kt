/*
 * Persists one session object as a JSON file in the app's files directory, with an
 * environment-dependent file name. Both calls run on the IO dispatcher. loadSession returns null
 * both when the file is absent and when it cannot be read or parsed. saveSession replaces the
 * whole file each time.
 */
package app.storage

import android.content.Context
import app.main.createJson
import app.model.PersistedVpnSession
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SessionStore(
    context: Context,
    environment: Environment,
) {
    /**
     * Unknown keys in the file are ignored when reading. With explicitNulls off, null properties
     * are left out when writing, and missing nullable ones read back as null.
     */
    private val json = createJson {
        encodeDefaults = true
        explicitNulls = false
        ignoreUnknownKeys = true
    }

    private val sessionFile = File(
        context.filesDir,
        DiagnosticLogs.suffixForEnvironment("vpn_session.json", environment),
    )

    suspend fun loadSession(): PersistedVpnSession? = withContext(Dispatchers.IO) {
        if (!sessionFile.exists()) {
            null
        } else {
            // Any read or parse error gives null, the same result as no file.
            runCatching {
                json.decodeFromString(
                    deserializer = PersistedVpnSession.serializer(),
                    string = sessionFile.readText(),
                )
            }.getOrNull()
        }
    }

    suspend fun saveSession(session: PersistedVpnSession) {
        withContext(Dispatchers.IO) {
            // writeText overwrites the file, so the last save wins.
            sessionFile.writeText(
                json.encodeToString(
                    serializer = PersistedVpnSession.serializer(),
                    value = session,
                ),
            )
        }
    }
}

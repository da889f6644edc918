/*
 * Stores the signed-in session by wiring a file payload store in the no-backup directory, a
 * DataStore metadata store and a keystore-aliased cipher into one SecureSessionPersistence, then
 * forwarding every SessionStore call to it. The file name, metadata store and key alias all follow
 * the chosen environment.
 */
package com.elteto.core.storage

import android.content.Context
import com.elteto.core.model.StoredSession
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json

class KeystoreSessionStore(
    context: Context,
    environment: StorageEnvironment = StorageEnvironment.PRODUCTION,
    json: Json = Json { ignoreUnknownKeys = true },
) : SessionStore {

    private val persistence = SecureSessionPersistence(
        payloadStore = FileSessionPayloadStore(
            File(
                context.applicationContext.noBackupFilesDir,
                secureSessionFileName(environment),
            ),
        ),
        metadataStore = DataStoreSessionMetadataStore(
            context = context.applicationContext,
            environment = environment,
            json = json,
        ),
        cipher = AndroidKeystoreSessionCipher(
            alias = secureSessionKeyAlias(environment),
        ),
        json = json,
    )

    // A cold flow: each collection performs one fresh read and emits a single value, so later save
    // or clear calls never reach an existing collector.
    override val session: Flow<StoredSession?> = flow {
        emit(persistence.read())
    }

    override suspend fun save(storedSession: StoredSession) {
        persistence.save(storedSession)
    }

    override suspend fun clear() {
        persistence.clear()
    }
}

/*
 * Keeps one stored session encrypted on disk, with all public work serialized by a single mutex.
 * saveSession encrypts the session together with a marker, writes it via a synced temp file and an
 * atomic move, and records the marker in a preferences DataStore. readSession accepts the payload
 * only if it decrypts, parses, has schema version 1 and carries the marker the repository
 * currently reports. Otherwise it wipes everything. If no payload file exists, it rebuilds one
 * from the repository's session record.
 */
package app.storage

import androidx.datastore.preferences.core.edit
import app.model.StoredSession
import app.security.KeyManager
import app.session2.ConnectionAdapter
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID
import javax.crypto.Cipher
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/**
 * The private helpers assume the caller already holds the mutex; kotlinx Mutex is not reentrant,
 * so they must not lock it again.
 */
class SecureSessionStore(
    private val storage: ConnectionAdapter,
    private val repository: FileStateStore,
    private val keyManager: KeyManager,
    private val codec: Json,
) {
    /**
     * Consulted only when the repository has no non-blank session id.
     */
    private val markerSupplier: () -> String = SecureSessionMarkerSupplier()
    private val mutex: Mutex = Mutex()

    suspend fun readSession(): StoredSession? =
        mutex.withLock {
            val ciphertext = runCatching {
                // A missing or non-regular file yields null, which falls through to
                // restoreSession, while an I/O error wipes state instead.
                storage.target.takeIf { it.isFile }?.readBytes()
            }.getOrElse {
                clearSession(rethrow = false)
                return@withLock null
            } ?: return@withLock restoreSession()

            // Cancellation is rethrown so a cancelled coroutine is not mistaken for a missing
            // marker; any other error counts as no marker.
            val marker = runCatching { repository.readSessionId() }
                .getOrElse { if (it is CancellationException) throw it else null }
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
            if (marker == null) {
                clearSession(rethrow = false)
                return@withLock null
            }

            val plaintext = runCatching { keyManager.decrypt(ciphertext) }.getOrElse {
                clearSession(rethrow = false)
                return@withLock null
            }
            val decoded = runCatching {
                codec.decodeFromString(SecureSessionPlaintext.serializer(), plaintext.toString(Charsets.UTF_8))
            }.getOrNull()
            // The marker check ties the payload to the repository's current session id, so a
            // payload left behind from another session is discarded.
            if (decoded == null || decoded.schemaVersion != 1 || decoded.marker != marker) {
                clearSession(rethrow = false)
                return@withLock null
            }
            decoded.session
        }

    suspend fun saveSession(session: StoredSession): Unit =
        mutex.withLock {
            writeEncrypted(session)
            repository.initialize()
        }

    suspend fun clearLocked() =
        mutex.withLock {
            clearSession(rethrow = true)
        }

    /**
     * Runs only when no payload file exists. A readable record is re-encrypted; failure to read it
     * returns null without clearing anything.
     */
    private suspend fun restoreSession(): StoredSession? {
        val session = runCatching { repository.readSessionRecord() }.getOrNull() ?: return null
        runCatching {
            writeEncrypted(session)
            repository.initialize()
        }.getOrElse {
            clearSession(rethrow = false)
            return null
        }
        return session
    }

    private suspend fun writeEncrypted(session: StoredSession) {
        // The repository id wins over a freshly supplied marker, keeping it stable across saves.
        val marker = repository.readSessionId()?.trim()?.takeIf { it.isNotEmpty() }
            ?: markerSupplier().trim().takeIf { it.isNotEmpty() }
            ?: error("Secure session marker must not be blank.")
        val plaintext = codec.encodeToString(
            SecureSessionPlaintext.serializer(),
            SecureSessionPlaintext(marker = marker, session = session),
        ).toByteArray(Charsets.UTF_8)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.ENCRYPT_MODE, keyManager.encryptionKey())
        }
        val iv = cipher.iv
        // The length must fit the single prefix byte; a 12-byte IV with 100 ciphertext bytes gives
        // a 113-byte payload.
        require(iv.size in 12..32)
        val ciphertext = cipher.doFinal(plaintext)
        // Layout: one byte IV length, the IV, then the ciphertext.
        val payload = ByteBuffer.allocate(1 + iv.size + ciphertext.size)
            .put(iv.size.toByte())
            .put(iv)
            .put(ciphertext)
            .array()

        // Write to a temporary sibling first, then move it over the target.
        val target = storage.target
        target.parentFile?.mkdirs()
        // The temp file sits in the target's directory so the move stays on one file system and
        // can be atomic.
        val temp = File(target.parentFile, ".${target.name}.${UUID.randomUUID()}.tmp")
        try {
            FileOutputStream(temp).use { stream ->
                stream.write(payload)
                stream.flush()
                // Syncing before the move means the target is never replaced by data still only in
                // buffers.
                stream.fd.sync()
            }
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
        } catch (e: Throwable) {
            temp.delete()
            throw e
        }
        temp.delete()

        sessionDataStore(repository.fileProvider).edit { preferences ->
            preferences[PREFERENCE_KEY] = marker
        }
    }

    /**
     * Each of the four steps runs even if an earlier one failed, and its error is collected rather
     * than stopping the wipe.
     */
    private suspend fun clearSession(rethrow: Boolean) {
        val failures = mutableListOf<Throwable>()

        runCatching {
            val file = storage.target
            if (file.exists() && !file.delete()) throw IllegalStateException("Unable to clear secure session payload.")
        }.onFailure(failures::add)
        runCatching {
            sessionDataStore(repository.fileProvider).edit { preferences ->
                preferences.remove(PREFERENCE_KEY)
            }
        }.onFailure(failures::add)
        runCatching {
            repository.initialize()
        }.onFailure(failures::add)
        runCatching {
            val keyStore = java.security.KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            if (keyStore.containsAlias(keyManager.alias)) keyStore.deleteEntry(keyManager.alias)
        }.onFailure(failures::add)

        if (rethrow && failures.isNotEmpty()) {
            // The first failure is thrown and later ones are attached as suppressed, so a
            // file-delete error and a keystore error surface together.
            throw failures.first().also { first -> failures.drop(1).filter { it !== first }.forEach(first::addSuppressed) }
        }
    }

}

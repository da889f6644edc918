/*
 * Keeps one session as an encrypted payload plus a plaintext marker in metadata, and returns it
 * only when the marker sealed inside the decrypted payload matches the stored one. The public
 * calls share one mutex, and helpers ending in Locked expect it to be held. With no payload, read
 * migrates a legacy session. Any other failed read step wipes the payload, the marker, the legacy
 * data and the key, and returns null.
 */
package com.elteto.core.storage

import com.elteto.core.model.StoredSession
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

class SecureSessionPersistence(
    private val payloadStore: SessionPayloadStore,
    private val metadataStore: SessionMetadataStore,
    private val cipher: SessionCipher,
    private val json: Json = Json { ignoreUnknownKeys = true },
    private val markerFactory: () -> String = { UUID.randomUUID().toString() },
) {
    private val mutex = Mutex()

    suspend fun read(): StoredSession? = mutex.withLock {
        // Cancellation is rethrown here and at the marker read, so a cancelled coroutine is not
        // treated as corrupt data that must be wiped.
        val encrypted = runCatching { payloadStore.read() }.getOrElse {
            if (it is CancellationException) throw it
            clearLocked()
            return@withLock null
        } ?: return@withLock migrateLegacyLocked()

        val expectedMarker = runCatching { metadataStore.readMarker() }
            .getOrElse { if (it is CancellationException) throw it else null }
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: run {
                clearLocked()
                return@withLock null
            }
        val decrypted = runCatching { cipher.decrypt(encrypted) }.getOrNull() ?: run {
            clearLocked()
            return@withLock null
        }
        val payload = runCatching {
            json.decodeFromString<SecureSessionPlaintext>(decrypted.toString(Charsets.UTF_8))
        }.getOrNull() ?: run {
            clearLocked()
            return@withLock null
        }
        // The marker stored in metadata must match the one sealed inside the encrypted payload.
        if (payload.schemaVersion != 1 || payload.marker != expectedMarker) {
            clearLocked()
            return@withLock null
        }
        payload.session
    }

    // Legacy data is cleared only after the encrypted write succeeds; if writeLocked throws, the
    // legacy copy stays and the exception reaches the caller.
    suspend fun save(session: StoredSession) = mutex.withLock {
        writeLocked(session)
        metadataStore.clearLegacySession()
    }

    suspend fun clear() = mutex.withLock {
        clearLocked(reportFailure = true)
    }

    // Returns the legacy session only once it has been rewritten in encrypted form; a failed
    // rewrite clears everything and yields null.
    private suspend fun migrateLegacyLocked(): StoredSession? {
        val legacySession = runCatching { metadataStore.readLegacySession() }.getOrNull() ?: return null
        return runCatching {
            writeLocked(legacySession)
            metadataStore.clearLegacySession()
        }.fold(
            onSuccess = { legacySession },
            onFailure = {
                clearLocked()
                null
            },
        )
    }

    private suspend fun writeLocked(session: StoredSession) {
        // An existing marker is reused, and a fresh factory value is used only when the stored one
        // is missing or blank.
        val marker = metadataStore.readMarker()?.trim()?.takeIf { it.isNotEmpty() }
            ?: markerFactory().trim().takeIf(String::isNotEmpty)
            ?: error("Secure session marker must not be blank.")
        val plaintext = json.encodeToString(
            SecureSessionPlaintext(marker = marker, session = session),
        ).toByteArray(Charsets.UTF_8)
        // The payload is written before the marker, so if writing a freshly generated marker
        // fails, the next read finds no marker and clears the payload.
        payloadStore.write(cipher.encrypt(plaintext))
        metadataStore.writeMarker(marker)
    }

    private suspend fun clearLocked(reportFailure: Boolean = false) {
        // Every step runs even when earlier ones fail, so one broken store cannot stop the others
        // from being wiped.
        val failures = buildList {
            runCatching { payloadStore.clear() }.onFailure(::add)
            runCatching { metadataStore.clearMarker() }.onFailure(::add)
            runCatching { metadataStore.clearLegacySession() }.onFailure(::add)
            runCatching { cipher.clearKey() }.onFailure(::add)
        }
        // Only clear() surfaces failures: the first is thrown with the rest attached as
        // suppressed.
        if (reportFailure && failures.isNotEmpty()) {
            throw failures.first().apply {
                failures.drop(1).filter { it !== this }.forEach(::addSuppressed)
            }
        }
    }
}

/*
 * Checks the on-device stores under Robolectric with a stub AndroidKeyStore installed before each
 * test. The session tests write through KeystoreSessionStore and read back through a new store, so
 * each result comes from disk: sealed payload, tamper handling, cancellation during a read and
 * moving a legacy plain JSON session into the sealed store. The last test covers
 * AppPreferencesStore defaults and how it normalizes the values it is given.
 */
package com.elteto.core.storage

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.model.StoredSession
import com.elteto.core.model.StoredSessionType
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
class StorageStoresTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Every session store needs the keystore provider, so it is installed before each test.
     */
    @Before
    fun installKeyStore() = AndroidKeyStoreProvider.install()

    @Test
    fun sealedSessionSurvivesANewStoreAndATamperedPayloadIsWiped() = runBlocking {
        val session = StoredSession(StoredSessionType.GUEST, jwt = "jwt-guest-1", deviceId = "d1", authGeneration = 2)
        KeystoreSessionStore(context).save(session)
        val payload = File(context.noBackupFilesDir, secureSessionFileName(StorageEnvironment.PRODUCTION))
        // ISO_8859_1 maps each byte to one char, so this searches the raw bytes for the plain
        // token.
        assertFalse(payload.readBytes().toString(Charsets.ISO_8859_1).contains("jwt-guest-1"))
        assertEquals(session, KeystoreSessionStore(context).session.first())

        // Adding one to the last byte corrupts the sealed payload.
        payload.writeBytes(payload.readBytes().also { it[it.size - 1] = (it.last() + 1).toByte() })
        // A payload that fails to open reads as no session and the file is deleted.
        assertNull(KeystoreSessionStore(context).session.first())
        assertFalse(payload.exists())
    }

    @Test
    fun readCancelledWhileTheMarkerLoadsKeepsTheSealedSession() = runBlocking {
        val session = StoredSession(StoredSessionType.GUEST, jwt = "jwt-guest-3", deviceId = "d3", authGeneration = 1)
        KeystoreSessionStore(context).save(session)
        val env = StorageEnvironment.PRODUCTION
        val markerRead = CompletableDeferred<Unit>()
        // Delegates everything to the real metadata store except readMarker, which signals and
        // then suspends until cancelled.
        val metadata = object : SessionMetadataStore by DataStoreSessionMetadataStore(context, env, Json) {
            override suspend fun readMarker(): String? { markerRead.complete(Unit); awaitCancellation() }
        }
        val persistence = SecureSessionPersistence(
            FileSessionPayloadStore(File(context.noBackupFilesDir, secureSessionFileName(env))),
            metadata,
            AndroidKeystoreSessionCipher(secureSessionKeyAlias(env)),
        )
        // The read stops inside readMarker, after the payload was opened but before it finished.
        val read = launch { persistence.read() }
        markerRead.await()
        read.cancelAndJoin()
        // Cancelling a read midway must not delete the sealed session.
        assertEquals(session, KeystoreSessionStore(context).session.first())
    }

    @Test
    fun legacyPlainSessionMovesIntoTheSealedStore() = runBlocking {
        val legacyKey = stringPreferencesKey("stored_session_json")
        val legacy = StoredSession(StoredSessionType.AUTHENTICATED, jwt = "jwt-2", userId = "u1", email = "a@b.test", authGeneration = 1)
        // Writes a session the way the plain legacy key held it.
        context.sessionDataStore.edit { it[legacyKey] = Json.encodeToString(StoredSession.serializer(), legacy) }
        assertEquals(legacy, KeystoreSessionStore(context).session.first())
        // The first read removes the legacy key once the session is moved.
        assertNull(context.sessionDataStore.data.first()[legacyKey])
        // A second store still returns the session, so it now lives in the sealed store.
        assertEquals(legacy, KeystoreSessionStore(context).session.first())
    }

    @Test
    fun preferencesKeepConnectionChoiceProtocolBaseUrlAndDnsDefault() = runBlocking {
        val store = AppPreferencesStore(context)
        // DNS protection is on by default.
        assertTrue(store.dnsProtectionEnabled.first())
        // With nothing chosen yet the mode reads "auto", and saving a server pins it; choosing manual keeps that server.
        assertEquals("auto", store.connectionMode.first())
        store.setLastSelectedServerId("s1")
        assertEquals("auto", store.connectionMode.first())
        store.selectManualServer(null)
        assertEquals("manual", store.connectionMode.first())
        assertEquals("s1", store.lastSelectedServerId.first())
        store.setPreferredProtocol(" WireGuard ")
        // The protocol is trimmed and lower-cased.
        assertEquals("wireguard", store.preferredProtocol.first())
        store.setPreferredProtocol("trojan")
        // An unsupported protocol falls back to auto.
        assertEquals("auto", store.preferredProtocol.first())
        store.setLastWorkingBaseUrl("  http://127.0.0.1:8080/ ")
        // The base URL is trimmed but its trailing slash kept.
        assertEquals("http://127.0.0.1:8080/", store.getLastWorkingBaseUrl())
        store.setLastWorkingBaseUrl(" ")
        // A blank URL clears the stored value.
        assertNull(store.getLastWorkingBaseUrl())
    }
}

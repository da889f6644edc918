/*
 * Exercises the auth and session repositories end to end against a BackendStandIn server started
 * fresh for each test. Setup wires one DefaultSessionRepository into the API service three ways:
 * as the token source, the 401 handler and the renew handler, so a renewal writes back into the
 * same repository the assertions read. restoredSessions builds a second repository over a new
 * KeystoreSessionStore and restores it, which shows what was really persisted rather than what is
 * held in memory. The keystore provider must be installed before any store is built.
 */
package com.elteto.core.auth

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.model.HelpArticle
import com.elteto.core.model.SessionState
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.NetworkFactory
import com.elteto.core.network.SessionRenewOutcome
import com.elteto.core.network.SessionRenewRequest
import com.elteto.core.storage.KeystoreSessionStore
import com.elteto.testing.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.keystore.AndroidKeyStoreProvider

/** Guest, email sign-in, renew and logout through the repositories, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AuthSessionTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Assigned in start() and closed in stop(), so every test gets its own server and codes.
     */
    private lateinit var backend: BackendStandIn
    private lateinit var deviceIds: AndroidDeviceIdProvider
    private lateinit var sessions: DefaultSessionRepository
    private lateinit var api: EltetoApiService
    private lateinit var auth: DefaultAuthRepository

    /**
     * Order matters: the keystore provider goes in before the session store is read, and sessions
     * must exist before the API that reads tokens from it.
     */
    @Before
    fun start() = runBlocking {
        AndroidKeyStoreProvider.install()
        backend = BackendStandIn.start()
        deviceIds = AndroidDeviceIdProvider(context)
        sessions = restoredSessions()
        // The renew lambda reads the api property only when it is called, which is after this
        // assignment has finished, so the self-reference is already set.
        api = NetworkFactory.createApiService(
            sessionSnapshotProvider = SessionTokenProvider(sessions),
            unauthorizedHandler = DefaultUnauthorizedHandler(sessions, cleanup = {}),
            baseUrl = backend.baseUrl,
            sessionRenewHandler = DefaultSessionRenewHandler(
                sessions,
                deviceIds,
                renew = { authorization, deviceId -> api.renewSession(authorization, SessionRenewRequest(deviceId)) },
                onLoginRequired = {},
            ),
        )
        auth = DefaultAuthRepository(api, sessions)
    }

    @After
    fun stop() = backend.close()

    /**
     * A new repository over a new store acts like a restarted process: it sees only what was
     * saved, never the in-memory state of sessions.
     */
    private suspend fun restoredSessions() =
        DefaultSessionRepository(KeystoreSessionStore(context), AndroidDeviceIdProvider(context)).apply { restore() }

    @Test
    fun guestRegistrationIsKeptByANewRepository() = runBlocking {
        // A fresh install starts logged out, so the guest registration below is not skipped.
        assertEquals(SessionState.LoggedOut, sessions.sessionState.value)
        // Returns true because no session existed and a guest was registered.
        assertTrue(auth.registerGuestIfSessionMissing(deviceIds.currentDeviceId(), "2.2.11"))
        val guest = sessions.sessionState.value as SessionState.Guest
        assertEquals(deviceIds.currentDeviceId(), guest.deviceId)
        // The guest token must be accepted by the backend; a rejected token would throw here.
        api.getProfile()

        val reopened = restoredSessions()
        assertEquals(guest, reopened.sessionState.value)
        // The restored guest session counts as present, so a second registration is skipped and
        // the call returns false.
        assertFalse(DefaultAuthRepository(api, reopened).registerGuestIfSessionMissing(guest.deviceId, "2.2.11"))
    }

    @Test
    fun emailCodeSignsInAndAWrongCodeOrAnEarlyResendIsRefused() = runBlocking {
        auth.registerGuest(deviceIds.currentDeviceId(), "2.2.11")
        auth.sendEmailCode("anna@mail.test", deviceIds.currentDeviceId())
        // A resend right after the first send is refused with a positive retry delay instead of
        // sending another code.
        val early = runCatching { auth.resendEmailCode("anna@mail.test") }.exceptionOrNull()
        assertTrue((early as AuthRateLimitedException).retryAfterSeconds!! > 0)
        val code = backend.emailCode("anna@mail.test")
        // Each digit is raised by one with 9 wrapping to 0, so every position differs: a code of
        // 4192 becomes 5203.
        val wrong = code.map { if (it == '9') '0' else it + 1 }.joinToString("")
        val refused = runCatching { auth.verifyEmailCode("anna@mail.test", wrong, deviceIds.currentDeviceId(), "2.2.11") }
        assertEquals(HelpArticle.OTP_INVALID_EXPIRED, emailAuthHelpArticle(refused.exceptionOrNull()!!, verifyingCode = true))
        // A refused code leaves the earlier guest session in place.
        assertTrue(sessions.sessionState.value is SessionState.Guest)

        assertTrue(auth.verifyEmailCode("anna@mail.test", code, deviceIds.currentDeviceId(), "2.2.11").isNewUser)
        assertEquals("anna@mail.test", (sessions.sessionState.value as SessionState.Authenticated).email)
        // The authenticated session is persisted at once, not only held in memory.
        assertEquals(sessions.sessionState.value, restoredSessions().sessionState.value)
    }

    @Test
    fun expiredTokenIsRenewedAndLogoutClearsTheStoredSession() = runBlocking {
        // No guest is registered first, so email sign-in works from a logged-out state.
        auth.sendEmailCode("ben@mail.test", deviceIds.currentDeviceId())
        auth.verifyEmailCode("ben@mail.test", backend.emailCode("ben@mail.test"), deviceIds.currentDeviceId(), "2.2.11")
        val expired = (sessions.sessionState.value as SessionState.Authenticated).jwt
        // The backend is told to treat this token as expired, so the next call gets a 401 and goes
        // through the renew handler.
        backend.stub("POST", "tokens/expire", """{"token":"$expired"}""")
        // Succeeding here means the call was renewed and replayed with the new token.
        assertEquals("ben@mail.test", api.getProfile().user?.email)
        val renewed = sessions.sessionState.value as SessionState.Authenticated
        assertNotEquals(expired, renewed.jwt)
        // The renewed token is persisted, so a restart does not fall back to the expired one.
        assertEquals(renewed, restoredSessions().sessionState.value)

        auth.logout()
        assertEquals(SessionState.LoggedOut, sessions.sessionState.value)
        // Logout removes the stored session as well as the in-memory one.
        assertEquals(SessionState.LoggedOut, restoredSessions().sessionState.value)
    }

    @Test
    fun aRequestFromBeforeLogoutIsNotRenewedWithTheNextSessionsToken() = runBlocking {
        auth.sendEmailCode("ben@mail.test", deviceIds.currentDeviceId())
        auth.verifyEmailCode("ben@mail.test", backend.emailCode("ben@mail.test"), deviceIds.currentDeviceId(), "2.2.11")
        // The snapshot is taken while ben is signed in, as a request in flight would hold it.
        val inFlight = SessionTokenProvider(sessions).currentSessionSnapshot()
        auth.logout()
        auth.sendEmailCode("anna@mail.test", deviceIds.currentDeviceId())
        auth.verifyEmailCode("anna@mail.test", backend.emailCode("anna@mail.test"), deviceIds.currentDeviceId(), "2.2.11")
        // A new handler over the same repository, so nothing cached in the setup handler affects
        // the result.
        val renewer = DefaultSessionRenewHandler(
            sessions,
            deviceIds,
            renew = { authorization, deviceId -> api.renewSession(authorization, SessionRenewRequest(deviceId)) },
            onLoginRequired = {},
        )
        // Renewing with ben's snapshot must not hand out anna's current session, so the outcome is
        // Unavailable.
        assertEquals(SessionRenewOutcome.Unavailable, renewer.renew(inFlight))
    }
}

/*
 * Attaches a bearer token to each OkHttp request from a session snapshot and recovers from 401
 * responses. The snapshot is the BoostDeliverySession tag's snapshot when present, otherwise
 * sessionStore's current state. An auth-required request with no usable token gets a synthetic
 * local 401; any other request is sent tagged with its snapshot. After a 401 the resolved policy
 * decides between returning the response, scheduling a refresh, recording an unauthorized hit
 * through invalidateSession, or renewing and replaying through retryAuthenticated or retryGuest.
 * Replays carry AuthRetryMarker, and every recovery branch skips marked requests, so a replay is
 * never replayed again. Suspend calls run under runBlocking on the calling thread.
 */
package app.network.dto

import android.util.Log
import app.auth.AuthRetryHandler
import app.auth.TaggedWrapper
import app.auth.TokenRefresher
import app.crash.SentryComponent
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException

/**
 * sessionStore supplies the live session state and is re-read at several points to detect identity
 * or generation changes during the call; sessionCache receives unauthorized hits; tokenProvider
 * renews guest sessions. The nullable collaborators are optional: without sessionInvalidator no
 * refresh is scheduled and no stale guest token is detected, eventLogger only switches the warning
 * log on, and without boostEventHandler authenticated renewal yields a null result.
 */
class AuthInterceptor(
    private val sessionStore: TaggedWrapper,
    private val sessionCache: TokenRefresher,
    private val tokenProvider: TaskQueue,
    private val sessionInvalidator: TokenRefresher? = null,
    private val eventLogger: SentryComponent? = null,
    private val boostEventHandler: AuthRetryHandler? = null
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val policy = AuthErrorMatcher.resolvePolicy(request)
        val current = sessionStore.getUserState()
        // A BoostDeliverySession tag pins the request to the session captured when it was queued,
        // instead of whatever is current now.
        val boostDispatchSession = request.tag(BoostDeliverySession::class.java)
        val requestSession = boostDispatchSession?.snapshot ?: current
        // The pinned snapshot must still match the live session: a different identity, or a guest
        // whose token has since changed, aborts the call with an IOException before anything is
        // sent.
        if (boostDispatchSession != null &&
            (
                !ErrorUtils.isSameIdentity(requestSession, current) ||
                    requestSession.type == SessionStatus.GUEST && requestSession.token != current.token
                )
        ) {
            throw IOException("Boost event session changed before dispatch.")
        }
        if (policy.requiresAuth) {
            val requestToken = requestSession.token
            val tokenMissing = requestToken.isNullOrBlank()
            // A guest snapshot counts as stale when its non-null token equals
            // sessionInvalidator.lastToken; with no invalidator this is false.
            val staleSnapshotCleared = requestSession.type == SessionStatus.GUEST &&
                sessionInvalidator
                    ?.lastToken
                    ?.takeIf { requestSession.token != null && requestSession.token == it } != null
            if (tokenMissing || staleSnapshotCleared) {
                // Requests tagged SharedInstance still get the local 401, but without scheduling a
                // refresh for the snapshot's generation.
                if (request.tag(SharedInstance::class.java) == null) {
                    sessionInvalidator?.scheduleRefresh(requestSession.authGeneration)
                }
                // Answer locally instead of sending a request without a usable token.
                return Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(401)
                    .message("Unauthorized")
                    .header("X-Elteto-Local-Response", "session-missing")
                    .body(
                        """{"error":"authorization header required","code":"LOCAL_SESSION_MISSING"}"""
                            .toResponseBody("application/json; charset=utf-8".toMediaType())
                    )
                    .build()
            }
        }
        val token = requestSession.token
        // The header is added only when the policy wants a token and the token is non-blank; both
        // branches tag the request with the snapshot, so the retry helpers and later stages know
        // which session it was sent with.
        val newRequest = if ((policy.requiresAuth || policy.attachTokenIfPresent) && !token.isNullOrBlank()) {
            request.newBuilder()
                .tag(RequestSessionSnapshot::class.java, requestSession)
                .header("Authorization", "Bearer ${requestSession.token}")
                .build()
        } else {
            request.newBuilder()
                .tag(RequestSessionSnapshot::class.java, requestSession)
                .build()
        }
        val rawResponse = chain.proceed(newRequest)
        // For SharedInstance requests the only reaction to a matching 401 is recording the hit,
        // and only while the live session keeps the snapshot's identity; no refresh or replay is
        // attempted.
        if (newRequest.tag(SharedInstance::class.java) != null) {
            val responseCheck = policy.requiresAuth && requestSession.type != SessionStatus.LOGGED_OUT
            if (rawResponse.code == 401 && newRequest.tag(AuthRetryMarker::class.java) == null && responseCheck && AuthErrorMatcher.matchesAuthError(rawResponse)) {
                if (ErrorUtils.isSameIdentity(sessionStore.getUserState(), requestSession)) {
                    invalidateSession(rawResponse, requestSession)
                }
            }
            return rawResponse
        }
        val responseBody = if (policy.requiresAuth && rawResponse.code == 401 && newRequest.tag(AuthRetryMarker::class.java) == null) {
            // peekBody copies at most 8192 bytes without consuming the body, so the caller can
            // still read the full response; a read failure yields an empty string.
            runCatching { rawResponse.peekBody(8_192L).string() }.getOrNull().orEmpty()
        } else {
            ""
        }
        // When the body matches authRequiredPattern the response is returned without replay: if
        // the store now holds a token the 401 is only logged, otherwise a refresh is scheduled for
        // the latest generation.
        if (policy.requiresAuth && rawResponse.code == 401 && newRequest.tag(AuthRetryMarker::class.java) == null && AuthErrorMatcher.authRequiredPattern.containsMatchIn(responseBody)) {
            val latest = sessionStore.getUserState()
            if (!latest.token.isNullOrBlank()) {
                if (eventLogger != null) {
                    // The logged path has its /api/v1 prefix removed.
                    Log.w(
                        "AcmeAuth",
                        "authorization header missing path=" + newRequest.url.encodedPath.removePrefix("/api/v1") +
                            " generation=" + requestSession.authGeneration
                    )
                }
                return rawResponse
            }
            sessionInvalidator?.scheduleRefresh(latest.authGeneration)
            return rawResponse
        }
        // Recovery needs a 401 on a request that is not itself a replay and that AuthErrorMatcher
        // recognises as an auth error.
        val allowUnauthorizedRecovery = rawResponse.code == 401 &&
            newRequest.tag(AuthRetryMarker::class.java) == null &&
            AuthErrorMatcher.matchesAuthError(rawResponse)
        if (allowUnauthorizedRecovery) {
            when (policy.unauthorizedPolicy) {
                UnauthorizedPolicy.NONE -> Unit
                UnauthorizedPolicy.RETRY_IF_AUTHENTICATED ->
                    if (requestSession.type == SessionStatus.AUTHENTICATED) {
                        val allowReplay = policy.replayPolicy != ReplayPolicy.NEVER
                        val result = boostEventHandler?.let { handler ->
                            val currentSession = sessionStore.getUserState()
                            if (
                                currentSession.type != SessionStatus.AUTHENTICATED ||
                                !ErrorUtils.isSameIdentity(currentSession, requestSession)
                            ) {
                                null
                            } else {
                                runBlocking { handler.invoke(requestSession) }
                            }
                        }
                        // Unlike retryAuthenticated, this path records an unauthorized hit only
                        // for RejectedResult; a null, transient or non-replayable outcome falls
                        // through to return the 401.
                        when (result) {
                            is RenewedResult -> {
                                if (allowReplay) {
                                    // The original response is closed before replaying, because
                                    // only the replay's response reaches the caller.
                                    rawResponse.close()
                                    val retryRequest = newRequest.newBuilder()
                                        .tag(AuthRetryMarker::class.java, AuthRetryMarker)
                                        .header("Authorization", "Bearer ${result.token}")
                                        .build()
                                    return chain.proceed(retryRequest)
                                }
                            }
                            RejectedResult -> invalidateSession(rawResponse, requestSession)
                            else -> Unit
                        }
                    } else {
                        // A non-authenticated snapshot goes to retryGuest, which returns the 401
                        // unchanged unless the snapshot is a guest.
                        return retryGuest(
                            chain = chain,
                            originalRequest = newRequest,
                            response = rawResponse,
                            requestSession = requestSession,
                            allowReplay = policy.replayPolicy != ReplayPolicy.NEVER
                        )
                    }
                UnauthorizedPolicy.RETRY_IF_GUEST_OR_AUTHENTICATED ->
                    when (requestSession.type) {
                        SessionStatus.AUTHENTICATED ->
                            return retryAuthenticated(
                                chain = chain,
                                originalRequest = newRequest,
                                response = rawResponse,
                                requestSession = requestSession,
                                allowReplay = policy.replayPolicy != ReplayPolicy.NEVER
                            )
                        SessionStatus.GUEST ->
                            return retryGuest(
                                chain = chain,
                                originalRequest = newRequest,
                                response = rawResponse,
                                requestSession = requestSession,
                                allowReplay = policy.replayPolicy != ReplayPolicy.NEVER
                            )
                        SessionStatus.LOGGED_OUT -> Unit
                    }
                // Only authenticated snapshots are retried here; guests and logged-out sessions
                // keep the 401.
                UnauthorizedPolicy.RETRY_IF_AUTHENTICATED_WITHOUT_STORED_KEY ->
                    if (requestSession.type == SessionStatus.AUTHENTICATED) {
                        return retryAuthenticated(
                            chain = chain,
                            originalRequest = newRequest,
                            response = rawResponse,
                            requestSession = requestSession,
                            allowReplay = policy.replayPolicy != ReplayPolicy.NEVER
                        )
                    }
            }
        }
        return rawResponse
    }

    /**
     * Renews an authenticated session and replays once with the new token. The 401 is returned
     * unchanged if the live session is no longer authenticated with the same identity, if the
     * result is TransientFailureResult, or if replay is disallowed. Any other result, including
     * null when no boostEventHandler is set, records an unauthorized hit via invalidateSession
     * before the 401 is returned.
     */
    private fun retryAuthenticated(
        chain: Interceptor.Chain,
        originalRequest: Request,
        response: Response,
        requestSession: RequestSessionSnapshot,
        allowReplay: Boolean
    ): Response {
        val currentSession = sessionStore.getUserState()
        val sameAuthenticatedIdentity =
            currentSession.type == SessionStatus.AUTHENTICATED &&
                ErrorUtils.isSameIdentity(currentSession, requestSession)
        if (!sameAuthenticatedIdentity) {
            return response
        }
        val result = boostEventHandler?.let { handler ->
            runBlocking { handler.invoke(requestSession) }
        }
        return when (result) {
            is RenewedResult -> if (allowReplay) {
                response.close()
                val retryRequest = originalRequest.newBuilder()
                    .tag(AuthRetryMarker::class.java, AuthRetryMarker)
                    .header("Authorization", "Bearer ${result.token}")
                    .build()
                chain.proceed(retryRequest)
            } else {
                response
            }
            is TransientFailureResult -> response
            else -> {
                invalidateSession(response, requestSession)
                response
            }
        }
    }

    /**
     * Finds a fresh guest token and replays once. If the store already holds a guest with a
     * different generation and a non-blank token, that token is reused without renewing: with
     * snapshot generation 3, store generation 4 reuses the stored token, while store generation 3
     * calls renewGuestSessionIfPossible. After a successful renewal the store is re-read, and its
     * token is kept only if it is still a non-blank guest token.
     */
    private fun retryGuest(
        chain: Interceptor.Chain,
        originalRequest: Request,
        response: Response,
        requestSession: RequestSessionSnapshot,
        allowReplay: Boolean
    ): Response {
        if (requestSession.type == SessionStatus.GUEST) {
            val latest = sessionStore.getUserState()
            var nextToken = latest.token
            if (latest.type != SessionStatus.GUEST ||
                latest.authGeneration == requestSession.authGeneration ||
                nextToken.isNullOrBlank()
            ) {
                val renewed = runBlocking { renewGuestSessionIfPossible(requestSession) }
                nextToken = if (renewed) {
                    sessionStore.getUserState()
                        .takeIf { it.type == SessionStatus.GUEST }
                        ?.token
                        .takeIf { !it.isNullOrBlank() }
                } else {
                    null
                }
            }
            // Without a token, or with replay disallowed, the original 401 is returned as is.
            if (!nextToken.isNullOrBlank() && allowReplay) {
                response.close()
                val retryRequest = originalRequest.newBuilder()
                    .tag(AuthRetryMarker::class.java, AuthRetryMarker)
                    .header("Authorization", "Bearer $nextToken")
                    .build()
                return chain.proceed(retryRequest)
            }
        }
        return response
    }

    /**
     * Records the unauthorized hit for the snapshot's token and generation, blocking until it
     * completes. If recording throws, the response is closed because it will not reach the caller.
     * Any close failure is attached as suppressed, and an AcceptanceException wrapping the cause
     * replaces the response.
     */
    private fun invalidateSession(response: Response, requestSession: RequestSessionSnapshot) {
        try {
            runBlocking {
                sessionCache.recordUnauthorizedHit(
                    source = "interceptor",
                    token = requestSession.token,
                    generation = requestSession.authGeneration
                )
            }
        } catch (cause: Exception) {
            val closeFailure = runCatching { response.close() }.exceptionOrNull()
            if (closeFailure != null) {
                cause.addSuppressed(closeFailure)
            }
            throw AcceptanceException(
                "Session invalidation cleanup failed.",
                cause
            )
        }
    }

    /**
     * Suspending delegate to tokenProvider; retryGuest re-reads the store only when this returns
     * true.
     */
    private suspend fun renewGuestSessionIfPossible(
        requestSession: RequestSessionSnapshot
    ): Boolean = tokenProvider.renewGuestSession(requestSession)
}

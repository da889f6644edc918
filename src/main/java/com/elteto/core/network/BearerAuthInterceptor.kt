/*
 * Attaches bearer tokens to outgoing OkHttp requests and reacts to unauthorized responses
 * according to each endpoint's contract. intercept first picks the session snapshot for the
 * request. Auth-required calls without a usable token get a locally built 401. Other requests are
 * forwarded, and 401-type responses are routed to guest repair, token renewal or the unauthorized
 * handler. The helpers compare the request's snapshot with the provider's current one to skip work
 * for a superseded session, and they tag each replay with UnauthorizedRetryMarker, which the
 * post-response checks consult. Suspending collaborators run through runBlocking, so the OkHttp
 * thread waits for them.
 */
package com.elteto.core.network

import java.io.IOException

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Only the snapshot provider is required. A null collaborator turns its step into a no-op. For
 * example, with no sessionRenewHandler the renew-only path returns the 401 unchanged, while
 * handleAuthenticatedUnauthorized goes straight to the unauthorized handler.
 */
class BearerAuthInterceptor(
    private val sessionSnapshotProvider: RequestSessionSnapshotProvider,
    private val guestSessionRepairHandler: GuestSessionRepairHandler? = null,
    private val unauthorizedHandler: UnauthorizedHandler? = null,
    private val missingSessionRecovery: MissingSessionRecovery? = null,
    private val authDiagnosticsReporter: AuthDiagnosticsReporter? = null,
    private val sessionRenewHandler: SessionRenewHandler? = null
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val contract = originalRequest.endpointContract()
        val currentSession = sessionSnapshotProvider.currentSessionSnapshot()
        // A request tagged with a BoostDeliverySession carries the snapshot it was built under.
        // Untagged requests use whatever session is current at dispatch.
        val requestSession = originalRequest.tag(BoostDeliverySession::class.java)?.snapshot
        if (requestSession != null && !BoostDeliverySessionPolicy.matches(requestSession, currentSession)) {
            // Refuse to dispatch when the session no longer matches the one the request was created for.
            throw IOException("Boost event session changed before dispatch.")
        }
        val effectiveSession = requestSession ?: currentSession
        // An auth-required call with a blank token, or one the recovery component is holding,
        // never reaches the network.
        if (contract.requiresAuth && (effectiveSession.token.isNullOrBlank() ||
                missingSessionRecovery?.shouldHoldRequests(effectiveSession) == true)
        ) {
            // Background connection-recovery requests do not start a session recovery themselves,
            // but they still receive the local 401.
            if (!originalRequest.isBackgroundConnectionRecovery()) {
                missingSessionRecovery?.requestRecovery(effectiveSession.authGeneration)
            }
            return localMissingSessionResponse(originalRequest)
        }
        val token = effectiveSession.token
        // Every forwarded request is tagged with the snapshot used, so the later handlers can
        // compare it. The Authorization header is added only for endpoints that require or opt
        // into a token, and only when the token is non-blank. Public endpoints get no header even
        // when a token exists.
        val request = if (contract.requiresAuth || contract.attachTokenIfPresent) {
            if (token.isNullOrBlank()) {
                originalRequest.newBuilder()
                    .tag(RequestSessionSnapshot::class.java, effectiveSession)
                    .build()
            } else {
                originalRequest.newBuilder()
                    .tag(RequestSessionSnapshot::class.java, effectiveSession)
                    .header("Authorization", "Bearer $token")
                    .build()
            }
        } else {
            originalRequest.newBuilder()
                .tag(RequestSessionSnapshot::class.java, effectiveSession)
                .build()
        }

        val response = chain.proceed(request)
        val isBackgroundRequest = request.isBackgroundConnectionRecovery()

        if (isBackgroundRequest) {
            // Background recovery requests only notify the unauthorized handler;
            // they are never repaired, renewed or replayed.
            if (
                contract.requiresAuth &&
                effectiveSession.type != RequestSessionType.LOGGED_OUT &&
                shouldApplyUnauthorizedPolicy(
                    response.code,
                    request.tag(UnauthorizedRetryMarker::class.java) != null,
                    response.hasInvalidOrExpiredTokenError()
                ) &&
                sessionSnapshotProvider.currentSessionSnapshot().isSameAuthorityGeneration(effectiveSession)
            ) {
                // The handler is notified only when the sending session still has the current
                // authority generation, so a 401 for a superseded token does not invalidate a
                // newer session.
                notifyUnauthorizedHandler(response, effectiveSession)
            }
            return response
        }

        // A 401 whose body reports a missing Authorization header is handled apart from the
        // unauthorized policy below. Replays skip this branch and go on to the policy check.
        if (
            contract.requiresAuth &&
            response.code == 401 &&
            request.tag(UnauthorizedRetryMarker::class.java) == null &&
            response.hasAuthorizationHeaderRequiredError()
        ) {
            return handleAuthorizationHeaderRequired(request, response, effectiveSession)
        }

        if (
            shouldApplyUnauthorizedPolicy(
                response.code,
                request.tag(UnauthorizedRetryMarker::class.java) != null,
                response.hasInvalidOrExpiredTokenError()
            )
        ) {
            // GUEST_REPAIR renews authenticated sessions and repairs guest ones.
            // GUEST_REPAIR_OR_LOGOUT also lets an unrenewed authenticated session reach the
            // unauthorized handler. LOGOUT acts only on authenticated sessions. Any case without a
            // branch, such as a LOGGED_OUT session, returns the response unchanged.
            when (contract.unauthorizedPolicy) {
                EndpointUnauthorizedPolicy.NONE -> Unit
                EndpointUnauthorizedPolicy.GUEST_REPAIR -> {
                    if (effectiveSession.type == RequestSessionType.AUTHENTICATED) {
                        return handleAuthenticatedRenewOnly(chain, request, response, effectiveSession, shouldReplayUnauthorizedRequest(contract.replayPolicy))
                    }
                    return handleGuestRepair(chain, request, response, effectiveSession, shouldReplayUnauthorizedRequest(contract.replayPolicy))
                }
                EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT -> {
                    when (effectiveSession.type) {
                        RequestSessionType.GUEST -> {
                            return handleGuestRepair(chain, request, response, effectiveSession, shouldReplayUnauthorizedRequest(contract.replayPolicy))
                        }
                        RequestSessionType.AUTHENTICATED -> {
                            return handleAuthenticatedUnauthorized(chain, request, response, effectiveSession, shouldReplayUnauthorizedRequest(contract.replayPolicy))
                        }
                        RequestSessionType.LOGGED_OUT -> Unit
                    }
                }
                EndpointUnauthorizedPolicy.LOGOUT -> {
                    if (effectiveSession.type == RequestSessionType.AUTHENTICATED) {
                        return handleAuthenticatedUnauthorized(chain, request, response, effectiveSession, shouldReplayUnauthorizedRequest(contract.replayPolicy))
                    }
                }
            }
        }

        return response
    }

    /**
     * Always returns the server's response. It requests recovery when no token is current;
     * otherwise it reports the path and generation. Example: /api/v1/profile is reported as
     * /profile, while a path without that prefix is reported unchanged.
     */
    private fun handleAuthorizationHeaderRequired(
        request: Request,
        response: Response,
        requestSession: RequestSessionSnapshot
    ): Response {
        val currentSession = sessionSnapshotProvider.currentSessionSnapshot()
        if (currentSession.token.isNullOrBlank()) {
            missingSessionRecovery?.requestRecovery(currentSession.authGeneration)
            return response
        }
        if (authDiagnosticsReporter != null) {
            authDiagnosticsReporter.onAuthorizationHeaderMissing(
                path = request.url.encodedPath.removePrefix("/api/v1"),
                authGeneration = requestSession.authGeneration
            )
            return response
        }
        return response
    }

    /**
     * Stands in for a network call when an auth-required endpoint has no usable session. It is a
     * plain 401 with a JSON body holding error and code fields.
     */
    private fun localMissingSessionResponse(request: Request): Response =
        Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(401)
            .message("Unauthorized")
            // Marks the 401 as produced locally, without reaching the backend.
            .header("X-Elteto-Local-Response", "session-missing")
            .body(
                "{\"error\":\"authorization header required\",\"code\":\"LOCAL_SESSION_MISSING\"}"
                    .toResponseBody("application/json; charset=utf-8".toMediaType())
            )
            .build()

    private fun handleGuestRepair(
        chain: Interceptor.Chain,
        request: Request,
        response: Response,
        requestSession: RequestSessionSnapshot,
        allowReplay: Boolean
    ): Response {
        if (requestSession.type != RequestSessionType.GUEST) {
            // Only guest sessions are repaired here.
            return response
        }
        val currentSession = sessionSnapshotProvider.currentSessionSnapshot()
        // If the current guest session has a different generation and a token, another caller has
        // already repaired it, so that token is reused without a second repair.
        val repairedToken = when {
            currentSession.type == RequestSessionType.GUEST &&
                currentSession.authGeneration != requestSession.authGeneration &&
                !currentSession.token.isNullOrBlank() -> {
                currentSession.token
            }

            else -> runBlocking {
                // A null repair handler counts as a failed repair.
                val repaired = guestSessionRepairHandler?.repairGuestSession(requestSession.authGeneration) == true
                if (!repaired) {
                    null
                } else {
                    // After a repair the token is read back only if the session is still a guest
                    // one. If the type changed meanwhile, no token is used and the 401 is
                    // returned.
                    sessionSnapshotProvider.currentSessionSnapshot().takeIf { it.type == RequestSessionType.GUEST }?.token
                }
            }
        }
        // Without a token, or when the endpoint's replay policy forbids replay, the original 401
        // is returned open to the caller.
        if (repairedToken.isNullOrBlank()) {
            return response
        }
        if (!allowReplay) {
            return response
        }
        // The first response is closed before proceeding again so its connection is released.
        // header replaces the old Authorization value, and the marker identifies the request as a
        // retry.
        response.close()
        val retriedRequest = request.newBuilder()
            .tag(UnauthorizedRetryMarker::class.java, UnauthorizedRetryMarker)
            .header("Authorization", "Bearer $repairedToken")
            .build()
        return chain.proceed(retriedRequest)
    }

    private fun handleAuthenticatedRenewOnly(
        chain: Interceptor.Chain,
        request: Request,
        response: Response,
        requestSession: RequestSessionSnapshot,
        allowReplay: Boolean
    ): Response {
        // Used for GUEST_REPAIR endpoints with authenticated sessions. Without a renew handler
        // there is nothing to try.
        if (sessionRenewHandler == null) {
            return response
        }
        // If the session changed type or authority generation since the request was sent, the 401
        // belongs to an old token and is returned as is.
        val currentSession = sessionSnapshotProvider.currentSessionSnapshot()
        if (
            currentSession.type != RequestSessionType.AUTHENTICATED ||
            !currentSession.isSameAuthorityGeneration(requestSession)
        ) {
            return response
        }
        return when (val renewal = runBlocking { sessionRenewHandler.renew(requestSession) }) {
            is SessionRenewOutcome.Renewed -> {
                if (!allowReplay) {
                    return response
                }
                response.close()
                val retriedRequest = request.newBuilder()
                    .tag(UnauthorizedRetryMarker::class.java, UnauthorizedRetryMarker)
                    .header("Authorization", "Bearer ${renewal.token}")
                    .build()
                chain.proceed(retriedRequest)
            }

            // Only an explicit NotAllowed reaches the unauthorized handler here. Every other
            // non-Renewed outcome leaves the session alone.
            SessionRenewOutcome.NotAllowed -> {
                notifyUnauthorizedHandler(response, requestSession)
                response
            }

            else -> response
        }
    }

    private fun handleAuthenticatedUnauthorized(
        chain: Interceptor.Chain,
        request: Request,
        response: Response,
        requestSession: RequestSessionSnapshot,
        allowReplay: Boolean
    ): Response {
        val currentSession = sessionSnapshotProvider.currentSessionSnapshot()
        if (
            currentSession.type != RequestSessionType.AUTHENTICATED ||
            !currentSession.isSameAuthorityGeneration(requestSession)
        ) {
            return response
        }
        // With no renew handler, renewal is null and falls through to the unauthorized handler.
        val renewal = sessionRenewHandler?.let { handler ->
            runBlocking { handler.renew(requestSession) }
        }
        // A NetworkFailure returns the 401 without notifying. Any other non-Renewed outcome,
        // including null, notifies the unauthorized handler.
        when (renewal) {
            is SessionRenewOutcome.Renewed -> {
                if (!allowReplay) {
                    return response
                }
                response.close()
                val retriedRequest = request.newBuilder()
                    .tag(UnauthorizedRetryMarker::class.java, UnauthorizedRetryMarker)
                    .header("Authorization", "Bearer ${renewal.token}")
                    .build()
                return chain.proceed(retriedRequest)
            }

            is SessionRenewOutcome.NetworkFailure -> return response
            else -> Unit
        }
        notifyUnauthorizedHandler(response, requestSession)
        return response
    }

    /**
     * A handler exception is rethrown as SessionInvalidationCleanupException after the response is
     * closed, because the caller never receives that response. A failure while closing is attached
     * as suppressed instead of replacing the handler's error.
     */
    private fun notifyUnauthorizedHandler(
        response: Response,
        requestSession: RequestSessionSnapshot
    ) {
        try {
            runBlocking { unauthorizedHandler?.onUnauthorized(requestSession) }
        } catch (handlerFailure: Exception) {
            runCatching { response.close() }.exceptionOrNull()?.let { handlerFailure.addSuppressed(it) }
            throw SessionInvalidationCleanupException(handlerFailure)
        }
    }
}

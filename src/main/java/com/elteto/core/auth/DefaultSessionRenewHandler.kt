/*
 * Renews an authenticated session's token after a request made with it was rejected, running at
 * most one renewal at a time. Before calling the server it checks that the request's token and
 * auth generation still match the stored session. If another caller already replaced the token, it
 * returns that token instead of renewing again. Server and I/O failures are turned into
 * SessionRenewOutcome values, and a renew-not-allowed 403 also triggers onLoginRequired.
 */
package com.elteto.core.auth

import com.elteto.core.model.SessionState
import com.elteto.core.network.BackendApiException
import com.elteto.core.network.ClientLoginResponseDto
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.SessionRenewHandler
import com.elteto.core.network.SessionRenewOutcome
import com.elteto.core.network.toBackendApiException

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultSessionRenewHandler(
    private val sessionRepository: DefaultSessionRepository,
    private val deviceIdProvider: DeviceIdProvider,
    private val renew: suspend (authorization: String, deviceId: String) -> ClientLoginResponseDto,
    private val onLoginRequired: suspend () -> Unit,
) : SessionRenewHandler {
    /**
     * Held for the whole renewal, including network calls, so callers with the same stale token
     * wait and then take the already-renewed path below.
     */
    private val mutex = Mutex()

    override suspend fun renew(requestSession: RequestSessionSnapshot): SessionRenewOutcome {
        return mutex.withLock {
            val token = requestSession.token?.takeIf { it.isNotBlank() }
                ?: return@withLock SessionRenewOutcome.Unavailable
            val current = sessionRepository.sessionState.value as? SessionState.Authenticated
                ?: return@withLock SessionRenewOutcome.Unavailable
            // A different generation means the session changed after the request was made, so its
            // token must not be renewed.
            if (current.authGeneration != requestSession.authGeneration) {
                return@withLock SessionRenewOutcome.Unavailable
            }
            // Another caller renewed while this one waited on the lock, so the stored token is
            // reused without calling the server.
            if (current.jwt != token && current.jwt.isNotBlank()) {
                return@withLock SessionRenewOutcome.Renewed(current.jwt)
            }

            // Only I/O failures are retried; any other failure ends the attempt.
            repeat(2) { attempt ->
                val result = runCatching {
                    renew("Bearer $token", deviceIdProvider.currentDeviceId())
                }
                if (result.isSuccess) {
                    val response = result.getOrThrow()
                    // The old token is passed as expectedToken, and a null result from the
                    // repository maps to Unavailable.
                    val renewed = sessionRepository.renewAuthenticatedToken(
                        expectedToken = token,
                        jwt = response.token,
                        serverDeviceId = response.device?.id,
                    ) ?: return@withLock SessionRenewOutcome.Unavailable
                    return@withLock SessionRenewOutcome.Renewed(renewed)
                }

                val failure = result.exceptionOrNull()
                // Rethrown so that runCatching does not swallow coroutine cancellation.
                if (failure is CancellationException) {
                    throw failure
                }
                val error = failure?.toBackendApiException()
                if (error is BackendApiException) {
                    return@withLock when (error.statusCode) {
                        403 -> {
                            // The marker may be in the parsed error code or only in the raw body.
                            // Only then is login forced and NotAllowed returned.
                            if (error.error != "session_renew_not_allowed" &&
                                error.rawBody?.contains("session_renew_not_allowed") != true
                            ) {
                                SessionRenewOutcome.Unavailable
                            } else {
                                onLoginRequired()
                                SessionRenewOutcome.NotAllowed
                            }
                        }

                        404 -> SessionRenewOutcome.Unavailable
                        // 429 and 5xx return NetworkFailure right away, because the when returns
                        // out of the loop without a retry.
                        429 -> SessionRenewOutcome.NetworkFailure
                        in 500..599 -> SessionRenewOutcome.NetworkFailure
                        else -> SessionRenewOutcome.Unavailable
                    }
                }
                if (failure !is IOException) {
                    return@withLock SessionRenewOutcome.Unavailable
                }
                // attempt runs 0 then 1, so a first IOException loops again and a second gives
                // NetworkFailure.
                if (attempt == 1) {
                    return@withLock SessionRenewOutcome.NetworkFailure
                }
            }

            SessionRenewOutcome.NetworkFailure
        }
    }
}

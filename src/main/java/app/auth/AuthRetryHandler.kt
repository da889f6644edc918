/*
 * Decides, under one mutex, how a request that failed authentication should proceed: no action,
 * retry later, handled, or continue with a renewed JWT. execute checks the failed token against
 * the current Authenticated session and its generation, and reuses a JWT that another caller has
 * already renewed. Otherwise it calls the renewal API up to twice and commits the new token
 * through refreshSession. handleError maps error responses by HTTP status.
 */
package app.auth

import app.model.Authenticated
import app.network.dto.ApiErrorException
import app.network.dto.ApiMarker
import app.network.dto.Handled
import app.network.dto.NoAction
import app.network.dto.RenewedResult
import app.network.dto.RequestSessionSnapshot
import app.network.dto.RetryLater
import app.network.dto.toRetryableError
import app.session2.DeviceReportCoroutine
import app.session2.SessionExpiredNotifier
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AuthRetryHandler(
    val session: AuthManager,
    val tokenProvider: DeviceIdProvider,
    val api: DeviceReportCoroutine,
    val sessionRenewer: SessionExpiredNotifier
) {
    
    
    /**
     * Serializes execute, so concurrent failures trigger only one renewal, and later callers find
     * the new jwt and return it without an API call.
     */
    val mutex = Mutex()

    
    suspend fun execute(snapshot: RequestSessionSnapshot): ApiMarker = mutex.withLock {
        val failedToken = snapshot.token?.takeIf { it.isNotBlank() } ?: return NoAction
        
        val currentState = session.stateFlow.value as? Authenticated ?: return NoAction
        // The session changed since the request was made
        if (currentState.authGeneration != snapshot.authGeneration) return NoAction
        if (currentState.jwt != failedToken && currentState.jwt.isNotBlank()) {
            return RenewedResult(currentState.jwt)
        }
        
        // Only IOExceptions go on to the next attempt; after two network failures the loop ends
        // and RetryLater is returned.
        repeat(2) {
            val response = try {
                api("Bearer $failedToken", tokenProvider.resolver.resolve())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                val structured = e.toRetryableError()
                if (structured is ApiErrorException) {
                    return handleError(structured)
                }
                if (e is IOException) {
                    // Network error, retry
                    return@repeat
                } else {
                    return NoAction
                }
            }
            val jwtToCommit = session.refreshSession(
                failedToken = failedToken,
                newToken = response.token,
                deviceId = response.device?.id
            )
            return jwtToCommit?.let { RenewedResult(it) } ?: NoAction
        }
        return RetryLater
    }

    
    suspend fun handleError(error: ApiErrorException): ApiMarker {
        val code = error.statusCode ?: return NoAction
        
        return when (code) {
            403 -> {
                // Server refused to renew the session
                if (error.message == "session_renew_not_allowed" || error.errorCode?.contains("session_renew_not_allowed") == true) {
                    sessionRenewer()
                    Handled
                } else {
                    NoAction
                }
            }
            404 -> NoAction
            429 -> RetryLater
            in 500..599 -> RetryLater
            else -> NoAction
        }
    }
}

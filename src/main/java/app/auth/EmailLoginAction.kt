/*
 * Submits an email login code to the remote API with an optional guest proof and the current guest
 * bearer token, then stores the returned session and traffic figures locally. Failures are mapped
 * to network errors and reported to telemetry, and one specific 409 conflict is rethrown as a
 * GuestPurchaseConflictException. On success the session is saved under the repository mutex
 * before traffic state is updated and the last email is remembered.
 */
package app.auth

import app.core.TelemetryConfig
import app.core.maskEmail
import app.core.unwrapError
import app.model.EmailCodeVerificationResult
import app.model.UserState
import app.model.resetTrafficState
import app.network.dto.ApiErrorException
import app.network.dto.EmailCodeVerifyRequestDto
import app.network.dto.errorDescription
import app.network.dto.toNetworkError
import app.network.dto.toTrafficStateSnapshot
import app.network.dto.toTrafficUpdate
import app.network.dto.toUserSummary
import app.session2.TelemetryManager
import kotlinx.coroutines.sync.withLock

/**
 * Verifies an email login code, sending the current guest token so guest data can be merged.
 */
class EmailLoginAction(
    private val repository: RemoteRepository,
    private val email: String,
    private val guestProof: String?,
    private val code: String
) {
    suspend operator fun invoke(): EmailCodeVerificationResult {
        val normalizedEmail = email.maskEmail()
        // A blank guest proof is sent as null rather than as an empty string.
        val normalizedGuestProof = guestProof?.takeIf { it.isNotBlank() }

        val state = repository.localCache.session.state.value
        // Only a Guest session contributes a token; any other state, or a blank jwt, yields null,
        // so no guestToken is sent.
        val currentGuestToken = (state as? UserState.Guest)?.jwt
            .takeIf { !it.isNullOrBlank() }
            ?.let { "Bearer $it" }

        val response = try {
            repository.api.verifyEmailLoginCode(
                EmailCodeVerifyRequestDto(
                    email = email,
                    code = code,
                    guestProof = normalizedGuestProof
                ),
                guestToken = currentGuestToken
            )
        } catch (e: Throwable) {
            // This is a var because the conflict branch below may replace it before it is
            // rethrown.
            var error: Throwable = unwrapError(e.toNetworkError())
            val failureParams = mapOf(
                "method" to "email",
                "result" to "fail",
                "err" to error.errorDescription()
            )
            // Telemetry is skipped when no TelemetryConfig instance exists, and any exception from
            // it is swallowed so the original error still propagates.
            runCatching {
                if (TelemetryConfig.instance != null) {
                    TelemetryManager.logEvent("login_result", failureParams)
                }
            }
            val apiError = error as? ApiErrorException
            if (apiError != null) {
                // Only a 409 with this error code, compared case-insensitively, becomes a guest
                // purchase conflict; every other error is rethrown unchanged.
                if (apiError.statusCode == 409 &&
                    apiError.errorCode.equals("GUEST_DIRECT_PURCHASE_NOT_MERGEABLE", ignoreCase = true)
                ) {
                    // Pulls the "reason" field out of the raw error body.
                    val reason = apiError.body?.let { body ->
                        Regex("\"reason\"\\s*:\\s*\"([^\"]*)\"").find(body)?.groupValues?.getOrNull(1)
                    }
                    // For example, a body containing "reason": " checkout_open " trims to
                    // checkout_open and maps to CHECKOUT_OPEN, while a missing body or any other
                    // reason gives PURCHASE_EXISTS.
                    val conflict = if (reason?.trim().equals("checkout_open", ignoreCase = true)) {
                        GuestPurchaseConflict.CHECKOUT_OPEN
                    } else {
                        GuestPurchaseConflict.PURCHASE_EXISTS
                    }
                    // initCause keeps the original API error reachable from the new exception.
                    error = GuestPurchaseConflictException(conflict, apiError.serverMessage).apply {
                        initCause(apiError)
                    }
                }
            }
            throw error
        }

        // A null isNewUser counts as a returning login.
        val eventName = if (response.isNewUser == true) "register_result" else "login_result"
        val successParams = mapOf("method" to "email", "result" to "ok")
        runCatching {
            if (TelemetryConfig.instance != null) {
                TelemetryManager.logEvent(eventName, successParams)
            }
        }

        val traffic = response.trafficState?.toTrafficStateSnapshot()
        val user = response.user.toUserSummary(traffic)
        // Holding the repository mutex keeps this session write from interleaving with other code
        // that takes the same lock.
        repository.mutex.withLock {
            repository.localCache.saveSession(
                response.token,
                user.id,
                user.email ?: "",
                response.refreshToken?.token
            )
        }

        // When the response has no traffic state, the stored state is reset from the user's used
        // and limit counters instead.
        if (response.trafficState == null) {
            repository.trafficStore.resetTrafficState(
                trafficUsed = response.user.trafficUsed,
                trafficLimit = response.user.trafficLimit
            )
        } else {
            repository.trafficStore.saveTrafficState(
                response.toTrafficUpdate(),
                response.user.trafficUsed,
                response.user.trafficLimit
            )
        }

        // Prefer the email the server knows for the account, falling back to the one entered.
        runCatching {
            // Any failure to remember the email is ignored, so the login still succeeds.
            repository.rememberLastEmail(user.email?.takeIf { it.isNotBlank() } ?: email)
        }

        // The second flag is true only when the server reports that the merge was skipped because
        // no guest proof was given.
        return EmailCodeVerificationResult(
            response.isNewUser == true,
            response.mergeStatus == "skipped_no_guest_proof"
        )
    }
}

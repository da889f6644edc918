/*
 * Handles sign-in against the backend: guest device registration, sending, resending and verifying
 * email codes, and logout. Each successful outcome becomes a session in the SessionRepository, and
 * traffic figures can be passed to an optional recorder. Guest registrations queue on
 * registrationMutex. Every session write, whether from registration, email verification or logout,
 * happens under sessionWriteMutex. Registration reads the session generation before its network
 * call and drops the response if that generation has changed by the time the response arrives.
 * Network work runs on the io dispatcher, and failures are turned into backend exceptions, mapped
 * for rate limiting, and sent to telemetry before they are rethrown.
 */
package com.elteto.core.auth

import android.os.Build
import android.util.Log
import com.elteto.core.common.AppDispatchers
import com.elteto.core.common.AppTelemetry
import com.elteto.core.model.EmailCodeDispatch
import com.elteto.core.model.EmailCodeVerificationResult
import com.elteto.core.model.SessionState
import com.elteto.core.model.TrafficStateRecorder
import com.elteto.core.network.DeviceRegisterRequest
import com.elteto.core.network.EmailCodeResendRequest
import com.elteto.core.network.EmailCodeSendRequest
import com.elteto.core.network.EmailCodeVerifyRequest
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.telemetryErrorCode
import com.elteto.core.network.toAuthoritativeAccessSnapshot
import com.elteto.core.network.toBackendApiException
import com.elteto.core.network.toDomain
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * automaticRegistrationBlocked is checked only by registerGuestIfSessionMissing. registerGuest
 * ignores it, and the email methods never consult it.
 */
class DefaultAuthRepository(
    private val apiService: EltetoApiService,
    private val sessionRepository: SessionRepository,
    private val trafficStateRecorder: TrafficStateRecorder? = null,
    private val dispatchers: AppDispatchers = AppDispatchers(),
    private val debugLogging: Boolean = false,
    private val automaticRegistrationBlocked: suspend () -> Boolean = { false },
    // Invoked when guest registration is rejected because an email login is required.
    private val onEmailLoginRequired: suspend () -> Unit = {},
    // Invoked after a successful email verify with the account's email.
    private val onEmailLoggedIn: suspend (String) -> Unit = {},
) : AuthRepository {
    // Serializes guest registrations started from this repository.
    private val registrationMutex = Mutex()
    // Guards the generation re-check and the session write, so a late registration
    // response cannot overwrite a session that changed while the request was in flight.
    private val sessionWriteMutex = Mutex()

    // Registers even when a session already exists. The call waits for any registration from this
    // repository that is still running.
    override suspend fun registerGuest(deviceId: String, appVersion: String) {
        registrationMutex.withLock { performGuestRegistration(deviceId, appVersion) }
    }

    // The session check and the registration both happen inside one registrationMutex hold, so two
    // callers cannot both see a missing session and both register. It returns true whenever a
    // registration ran without throwing, including when the response was dropped because the
    // session changed.
    override suspend fun registerGuestIfSessionMissing(
        deviceId: String,
        appVersion: String,
    ): Boolean = registrationMutex.withLock {
        // Any session with a non-blank token, guest or authenticated, counts as present.
        val alreadyHasSession = when (val state = sessionRepository.sessionState.value) {
            is SessionState.Authenticated -> state.jwt.isNotBlank()
            is SessionState.Guest -> state.jwt.isNotBlank()
            // A logged-out state always counts as missing, so registration goes ahead unless it is
            // blocked.
            SessionState.LoggedOut -> false
        }
        // For example, a Guest whose jwt is blank counts as missing, so a new guest registration
        // is started.
        if (alreadyHasSession) {
            return@withLock false
        }
        // Skips the network call entirely when automatic registration is blocked.
        if (automaticRegistrationBlocked()) {
            return@withLock false
        }
        performGuestRegistration(deviceId, appVersion)
        true
    }

    private suspend fun performGuestRegistration(deviceId: String, appVersion: String) {
        withContext(dispatchers.io) {
            // Only the last six characters of the device id reach the log.
            logDebug("registerGuest request deviceId=${deviceId.takeLast(6)} appVersion=$appVersion")
            // Session generation at request start; compared again before the response is saved.
            val entrySession = sessionRepository.sessionState.value
            val entryGeneration = entrySession.authGenerationOrZero()
            val response = try {
                // If the device model or OS version is blank or only whitespace, it is sent as
                // null instead of an empty string.
                apiService.registerDevice(
                    DeviceRegisterRequest(
                        deviceId = deviceId,
                        appVersion = appVersion,
                        deviceModel = Build.MODEL?.trim()?.takeIf { it.isNotEmpty() },
                        osVersion = Build.VERSION.RELEASE?.trim()?.takeIf { it.isNotEmpty() },
                    ),
                )
            } catch (t: Throwable) {
                val backendError = t.toBackendApiException().asRateLimitedIfNeeded()
                // When the backend requires an email login, the response is expected and is not
                // logged as an error, though telemetry still records it.
                if (!backendError.isEmailLoginRequired()) {
                    Log.e("EltetoAuth", "registerGuest request failed", t)
                }
                AppTelemetry.track("register_result", mapOf("method" to "guest", "result" to "fail", "err" to backendError.telemetryErrorCode()))
                if (!backendError.isEmailLoginRequired()) {
                    throw backendError
                }
                // The callback runs before the wrapping exception is thrown. If the callback
                // throws, its exception propagates instead of EmailLoginRequiredException.
                onEmailLoginRequired()
                throw EmailLoginRequiredException(backendError)
            }
            AppTelemetry.track("register_result", mapOf("method" to "guest", "result" to "ok"))
            logDebug("registerGuest response tokenLength=${response.token.length}")

            val saved = sessionWriteMutex.withLock {
                // Suppose the generation was 3 at entry and reads 4 now. Then nothing is saved and
                // the traffic recorder is not touched. The check and the save share one lock hold,
                // so nothing can write in between.
                if (sessionRepository.sessionState.value.authGenerationOrZero() != entryGeneration) {
                    return@withLock false
                }

                // A non-guest account in the response is stored as an authenticated session.
                val email = registeredAccountEmail(response.user.isGuest, response.user.email)
                // The email is non-null only when isGuest is exactly false and the email is
                // non-blank. If isGuest is null, the session is saved as a guest.
                if (email != null) {
                    sessionRepository.saveAuthenticated(response.token, response.user.id, email, response.device?.id)
                } else {
                    sessionRepository.saveGuest(
                        response.token,
                        deviceId,
                        response.device?.id,
                    )
                }
                true
            }
            if (!saved) {
                logDebug("registerGuest response discarded: session changed while in flight")
                return@withContext
            }
            // Without a trafficState, the recorder gets only the user's used and limit values.
            // With one, it gets an authoritative snapshot built from the whole response. When the
            // recorder is null, both steps are skipped.
            if (response.trafficState == null) {
                trafficStateRecorder?.applyBackendSnapshot(
                    fallbackTrafficUsed = response.user.trafficUsed,
                    fallbackTrafficLimit = response.user.trafficLimit,
                )
            } else {
                trafficStateRecorder?.applyAuthoritativeSnapshot(
                    snapshot = response.toAuthoritativeAccessSnapshot(),
                    fallbackTrafficUsed = response.user.trafficUsed,
                    fallbackTrafficLimit = response.user.trafficLimit,
                )
            }
            logDebug("registerGuest session saved")
        }
    }

    override suspend fun sendEmailCode(email: String, deviceId: String): EmailCodeDispatch {
        return withContext(dispatchers.io) {
            logDebug("sendEmailCode request email=${maskEmail(email)} hasDeviceId=${deviceId.isNotBlank()}")
            // Failures here are mapped and rethrown but not sent to telemetry, unlike registration
            // and verification.
            val dto = try { apiService.requestEmailCode(EmailCodeSendRequest(email, deviceId = deviceId)) } catch (t: Throwable) { throw t.toBackendApiException().asRateLimitedIfNeeded() }
            dto.toDomain().also { logDebug("sendEmailCode response resendAtEpochMillis=${it.resendAtEpochMillis}") }
        }
    }

    override suspend fun resendEmailCode(email: String): EmailCodeDispatch {
        return withContext(dispatchers.io) {
            logDebug("resendEmailCode request email=${maskEmail(email)}")
            val dto = try { apiService.resendEmailCode(EmailCodeResendRequest(email = email)) } catch (t: Throwable) { throw t.toBackendApiException().asRateLimitedIfNeeded() }
            dto.toDomain().also { logDebug("resendEmailCode response resendAtEpochMillis=${it.resendAtEpochMillis}") }
        }
    }

    override suspend fun verifyEmailCode(
        email: String,
        code: String,
        deviceId: String?,
        appVersion: String,
    ): EmailCodeVerificationResult {
        return withContext(dispatchers.io) {
            logDebug("verifyEmailCode request email=${maskEmail(email)} hasDeviceId=${!deviceId.isNullOrBlank()}")
            // A current guest token is sent along as authorization.
            val guestJwt = (sessionRepository.sessionState.value as? SessionState.Guest)
                ?.jwt
                ?.takeIf { it.isNotBlank() }
                ?.let { "Bearer $it" }
            // Only a Guest session sends its token as a Bearer authorization. Authenticated or
            // logged-out states send null.
            val response = try {
                apiService.verifyEmailCode(
                    EmailCodeVerifyRequest(
                        email = email,
                        code = code,
                        deviceId = deviceId,
                        appVersion = appVersion,
                    ),
                    guestAuthorization = guestJwt,
                )
            } catch (t: Throwable) {
                val backend = t.toBackendApiException().asRateLimitedIfNeeded()
                AppTelemetry.track("login_result", mapOf("method" to "email", "result" to "fail", "err" to backend.telemetryErrorCode()))
                throw backend
            }
            // If isNewUser is true, the success counts as a registration. If it is false or null,
            // it counts as a login.
            AppTelemetry.track("register_result".takeIf { response.isNewUser == true } ?: "login_result", mapOf("method" to "email", "result" to "ok"))
            val snapshot = response.trafficState?.toDomain()
            val user = response.user.toDomain(snapshot)
            // Unlike registration, this write has no generation check, so it replaces whatever
            // session is present when the response arrives.
            sessionWriteMutex.withLock {
                // If the server returns a null or blank email, the address the user typed is
                // stored instead.
                sessionRepository.saveAuthenticated(
                    jwt = response.token,
                    userId = user.id,
                    email = user.email?.takeIf { it.isNotBlank() } ?: email,
                    serverDeviceId = response.device?.id,
                )
            }
            // The traffic update uses the same rule as registration: an authoritative snapshot
            // when trafficState exists, otherwise the user's fallback figures.
            if (response.trafficState != null) {
                trafficStateRecorder?.applyAuthoritativeSnapshot(
                    snapshot = response.toAuthoritativeAccessSnapshot(),
                    fallbackTrafficUsed = response.user.trafficUsed,
                    fallbackTrafficLimit = response.user.trafficLimit,
                )
            } else {
                trafficStateRecorder?.applyBackendSnapshot(
                    fallbackTrafficUsed = response.user.trafficUsed,
                    fallbackTrafficLimit = response.user.trafficLimit,
                )
            }
            logDebug("verifyEmailCode session saved userId=${user.id}")
            // Failures of the callback do not fail the verification.
            runCatching { onEmailLoggedIn(user.email?.takeIf { it.isNotBlank() } ?: email) }
            // The second flag is true only when mergeStatus is exactly "skipped_no_guest_proof".
            // Any other value, or null, gives false.
            EmailCodeVerificationResult(
                response.isNewUser == true,
                response.mergeStatus == "skipped_no_guest_proof",
            )
        }
    }

    override suspend fun logout() {
        withContext(dispatchers.io) {
            logDebug("logout clear session")
            // Clearing under the write mutex means a logout cannot land between a registration's
            // generation check and its save.
            sessionWriteMutex.withLock { sessionRepository.clear() }
        }
    }

    // Messages are dropped unless the repository was built with debugLogging set to true.
    private fun logDebug(message: String) {
        if (debugLogging) {
            Log.d("EltetoAuth", message)
        }
    }
}

// Only an account the backend marks as not a guest, with an email, counts as registered.
private fun registeredAccountEmail(isGuest: Boolean?, email: String?): String? =
    email?.takeIf { isGuest == false && it.isNotBlank() }

// Keeps the first character of the local part and the domain: "anna@mail.test" -> "a***@mail.test".
private fun maskEmail(email: String): String =
    email.take(1) + "***@" + email.substringAfter('@', "")

/*
 * Re-registers a guest session when the stored token is missing or the backend has rejected it,
 * and waits longer after each failed attempt. Public entry points serialize on one mutex, and each
 * helper ending in Locked runs only while that mutex is held. A rejected guest JWT is remembered
 * so that shouldHoldRequests can hold requests still carrying it until a different token is
 * stored. requestRecovery keeps at most one tracked background loop in the supplied scope and
 * reruns it after the backoff wait when more requests arrive in the meantime. Progress, the
 * failure count and the next allowed attempt time are published through state.
 */
package com.elteto.core.auth

import com.elteto.core.model.SessionState
import com.elteto.core.network.BackendApiException
import com.elteto.core.network.GuestSessionRepairHandler
import com.elteto.core.network.MissingSessionRecovery
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionType
import java.util.concurrent.CancellationException
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultGuestSessionRepairHandler(
    private val sessionRepository: SessionRepository,
    private val deviceIdProvider: DeviceIdProvider,
    private val appVersionProvider: AppVersionProvider,
    private val registerGuest: suspend (deviceId: String, appVersion: String) -> Unit,
    private val registerGuestIfMissing: suspend (deviceId: String, appVersion: String) -> Unit = registerGuest,
    private val scope: CoroutineScope? = null,
    private val onRecovered: suspend () -> Unit = {},
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
    private val automaticRegistrationBlocked: suspend () -> Boolean = { false },
) : GuestSessionRepairHandler, MissingSessionRecovery, SessionRecoveryController {

    // Serializes all repair, retry and failure-recording paths.
    private val mutex = Mutex()
    private val mutableState = MutableStateFlow(SessionRecoveryState())
    // Guards recoveryJob and the rerun flag apart from mutex, so requestRecovery can run without
    // suspending.
    private val jobLock = Any()
    private var recoveryJob: Job? = null
    private var recoveryRequestedWhileRunning = false
    // Volatile because shouldHoldRequests reads it without taking mutex.
    @Volatile private var rejectedGuestToken: String? = null

    override val state: StateFlow<SessionRecoveryState> = mutableState.asStateFlow()

    /**
     * Replaces the current guest token if it still belongs to [expectedAuthGeneration].
     */
    override suspend fun repairGuestSession(expectedAuthGeneration: Long): Boolean = mutex.withLock {
        // A session that is not a guest session has nothing to repair, so the result is false.
        val current = sessionRepository.sessionState.value as? SessionState.Guest ?: return@withLock false
        // A different generation means the token was already replaced, so this reports success
        // without registering.
        if (current.authGeneration != expectedAuthGeneration) return@withLock true
        // Marking the token rejected before registering makes shouldHoldRequests hold its requests
        // during the attempt, and backoff is still honored.
        rejectedGuestToken = current.jwt
        attemptRegisterLocked(ignoreBackoff = false, replaceRejectedToken = true)
    }

    override fun requestRecovery(expectedAuthGeneration: Long) {
        // Without a scope, recovery requests are ignored.
        val recoveryScope = scope ?: return
        synchronized(jobLock) {
            val activeJob = recoveryJob
            // A running loop is only flagged, so concurrent requests fold into one rerun instead
            // of starting a second job.
            if (activeJob?.isActive == true) {
                recoveryRequestedWhileRunning = true
                return
            }
            recoveryJob = recoveryScope.launch {
                var authGeneration = expectedAuthGeneration
                while (true) {
                    recoverMissingSession(authGeneration)
                    // The rerun decision and the clearing of recoveryJob happen under one lock, so
                    // a request arriving after recoveryJob is cleared launches a fresh job instead
                    // of being lost.
                    if (!synchronized(jobLock) {
                            val rerun = recoveryRequestedWhileRunning && needsRecovery()
                            recoveryRequestedWhileRunning = false
                            if (!rerun) recoveryJob = null
                            rerun
                        }) {
                        break
                    }
                    // Waits out the backoff from the last failure: a nextAttemptAtMillis 5000 ms
                    // ahead gives delay(5000), and a time already past gives delay(0).
                    val attemptAt = mutableState.value.nextAttemptAtMillis
                    if (attemptAt != null) delay((attemptAt - nowMillis()).coerceAtLeast(0))
                    // Reruns use the generation of the current session, not the one first
                    // requested.
                    authGeneration = sessionRepository.sessionState.value.authGenerationOrZero()
                }
            }
        }
    }

    override fun shouldHoldRequests(snapshot: RequestSessionSnapshot): Boolean {
        val rejected = rejectedGuestToken ?: return false
        // Only guest requests carrying exactly the rejected token are held, so authenticated
        // requests and newer guest tokens pass.
        return snapshot.type == RequestSessionType.GUEST && snapshot.token == rejected
    }

    suspend fun recoverMissingSession(expectedAuthGeneration: Long): Boolean = mutex.withLock {
        // A still-current rejected token is checked before hasToken, since that token is non-blank
        // but unusable.
        if (hasRejectedGuestToken()) return attemptRegisterLocked(false, replaceRejectedToken = true)
        if (sessionRepository.sessionState.value.hasToken()) {
            resetLocked()
            return true
        }
        // When registration is blocked, the state is cleared so no backoff or recovering flag
        // lingers.
        if (automaticRegistrationBlocked()) {
            resetLocked()
            return false
        }
        attemptRegisterLocked(false, replaceRejectedToken = false)
    }

    override suspend fun retryNow(): Boolean = mutex.withLock {
        // Follows the same order as recoverMissingSession, but ignoreBackoff=true allows an
        // attempt before nextAttemptAtMillis.
        if (hasRejectedGuestToken()) return attemptRegisterLocked(true, replaceRejectedToken = true)
        if (sessionRepository.sessionState.value.hasToken()) {
            resetLocked()
            return true
        }
        if (automaticRegistrationBlocked()) {
            resetLocked()
            return false
        }
        attemptRegisterLocked(true, replaceRejectedToken = false)
    }

    fun needsRecovery(): Boolean = !sessionRepository.sessionState.value.hasToken() || hasRejectedGuestToken()

    suspend fun recordExternalFailure(failure: Throwable) {
        // Cancellation is not counted as a failure.
        if (failure is CancellationException) return
        mutex.withLock {
            if (!needsRecovery()) return@withLock
            recordFailureLocked(nowMillis(), failure)
        }
    }

    suspend fun recordExternalSuccess() = mutex.withLock {
        if (sessionRepository.sessionState.value.hasToken() && !hasRejectedGuestToken()) resetLocked()
    }

    suspend fun onSessionChanged(session: SessionState) {
        // The unlocked pre-check avoids locking when the state is already default, and the locked
        // re-check covers a session change in between.
        if (!session.hasToken() || hasRejectedGuestToken() || mutableState.value == SessionRecoveryState()) return
        mutex.withLock { if (sessionRepository.sessionState.value.hasToken() && !hasRejectedGuestToken()) resetLocked() }
    }

    private suspend fun attemptRegisterLocked(ignoreBackoff: Boolean, replaceRejectedToken: Boolean): Boolean {
        val now = nowMillis()
        val nextAttempt = mutableState.value.nextAttemptAtMillis
        // Inside the backoff window nothing is attempted and the state is left unchanged.
        if (!ignoreBackoff && nextAttempt != null && now < nextAttempt) return false

        mutableState.value = mutableState.value.copy(recovering = true)
        val failure = try {
            val deviceId = deviceIdProvider.currentDeviceId()
            val appVersion = appVersionProvider.appVersion()
            if (replaceRejectedToken) {
                registerGuest(deviceId, appVersion)
            } else {
                registerGuestIfMissing(deviceId, appVersion)
            }
            null
        } catch (e: CancellationException) {
            // Cleared before rethrowing so recovering does not stay set after cancellation.
            mutableState.value = mutableState.value.copy(recovering = false)
            throw e
        } catch (e: Throwable) {
            e
        }

        // A register call that returns normally still counts as failed if no token appears or the
        // rejected token is still current; the failure is then null, so only the table delay
        // applies.
        val recovered = failure == null && sessionRepository.sessionState.value.hasToken() && !hasRejectedGuestToken()
        if (recovered) {
            // The state is reset before onRecovered runs.
            resetLocked()
            try {
                onRecovered()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                // A failing recovery callback does not change the result.
            }
            return true
        }
        recordFailureLocked(nowMillis(), failure)
        return false
    }

    private fun recordFailureLocked(now: Long, failure: Throwable?) {
        val failures = mutableState.value.consecutiveFailures + 1
        // The delay follows the failure count and stays at the last entry: 1 failure gives 1 s, 3
        // give 5 s and 7 give 60 s.
        val fallbackDelay = BACKOFF_SECONDS[min(failures, BACKOFF_SECONDS.size) - 1]
        val retryAfterDelay = failure?.retryAfterSeconds() ?: 0L
        // A larger retry-after wins: 2 failures with a retry-after of 30 give max(2, 30) = 30 s,
        // so the next attempt is at now + 30000. The fresh state also clears recovering.
        mutableState.value = SessionRecoveryState(
            consecutiveFailures = failures,
            nextAttemptAtMillis = now + maxOf(fallbackDelay, retryAfterDelay) * MILLIS_PER_SECOND,
        )
    }

    private fun resetLocked() {
        val currentGuest = sessionRepository.sessionState.value as? SessionState.Guest
        // The rejected token is kept while it is still the current guest JWT, so holding
        // continues; once another session is stored it is forgotten.
        if (currentGuest?.jwt != rejectedGuestToken) rejectedGuestToken = null
        mutableState.value = SessionRecoveryState()
    }

    private fun hasRejectedGuestToken(): Boolean {
        val rejected = rejectedGuestToken ?: return false
        // A rejected token counts only while the session is a guest session with that same JWT.
        val current = sessionRepository.sessionState.value as? SessionState.Guest ?: return false
        return current.jwt == rejected
    }

    private companion object {
        const val MILLIS_PER_SECOND = 1_000L
        val BACKOFF_SECONDS = longArrayOf(1L, 2L, 5L, 15L, 60L)
    }
}

/**
 * A blank JWT counts as no token.
 */
internal fun SessionState.hasToken(): Boolean = when (this) {
    SessionState.LoggedOut -> false
    is SessionState.Guest -> jwt.isNotBlank()
    is SessionState.Authenticated -> jwt.isNotBlank()
}

internal fun SessionState.authGenerationOrZero(): Long = when (this) {
    SessionState.LoggedOut -> 0L
    is SessionState.Guest -> authGeneration
    is SessionState.Authenticated -> authGeneration
}

/**
 * Other failure types give no retry-after, which leaves the table delay.
 */
private fun Throwable.retryAfterSeconds(): Long? = when (this) {
    is AuthRateLimitedException -> retryAfterSeconds
    is BackendApiException -> retryAfterSeconds
    else -> null
}

/*
 * Keeps a device-id report in step with the account state in AuthManager, retrying failures with a
 * growing backoff. Entry points take the mutex and compare the current Guest jwt with lastToken,
 * then either reset the ConnectionGrant or call attemptSync. attemptSync ends in clearState plus
 * refreshAction, or in scheduleBackoff. scheduleRefresh runs checkTokenChanged on the given scope
 * and folds requests that arrive mid-run into one further pass.
 */
package app.auth

import app.dispatch.CallbackDispatcher
import app.main.ResponseUtils
import app.model.AccountSource
import app.model.Guest
import app.network.dto.ApiErrorException
import app.retry.RetryPolicy
import app.session2.DeviceReportCoroutine
import app.session2.ElapsedRealtimeRef
import app.session2.ShowLoadingSuspend
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TokenRefresher(
    private val stateHolder: AuthManager,
    private val tokenSource: DeviceIdProvider,
    rateLimitTracker: RetryPolicy,
    private val primaryCall: DeviceReportCoroutine,
    private val fallbackCall: DeviceReportCoroutine,
    private val scope: CoroutineScope?,
    private val refreshAction: ShowLoadingSuspend,
    private val checkAction: CallbackDispatcher
) {
    private val mutex = Mutex()
    /**
     * Holds the failure count and the earliest next attempt time; the default value means no
     * failures and no backoff.
     */
    private val stateStore = MutableStateFlow(ConnectionGrant())
    val stateFlow: StateFlow<ConnectionGrant> = stateStore.asStateFlow()

    /**
     * jwt of the Guest state last passed to checkTokenChanged; refreshIfNeeded reads it without
     * the mutex.
     */
    @Volatile
    private var lastToken: String? = null
    /**
     * Guarded by scheduleLock along with pendingGeneration and refreshJob; only the latest
     * generation requested during a run is kept.
     */
    private var refreshPending = false
    private var pendingGeneration = 0L
    private var refreshJob: Job? = null
    private val scheduleLock = Any()

    /**
     * The checks before the lock only filter on the passed state; inside the lock they are
     * repeated on the live state, which may have changed while waiting.
     */
    suspend fun refreshIfNeeded(currentState: AccountSource) {
        if (!ResponseUtils.hasContent(currentState)) return
        if (hasMatchingToken()) return
        if (stateFlow.value == ConnectionGrant()) {
            return
        }
        mutex.withLock {
            if (!ResponseUtils.hasContent(stateHolder.stateFlow.value)) return@withLock
            if (hasMatchingToken()) return@withLock
            clearState()
        }
    }

    /**
     * Cancelling a caller does not count as a failure; other errors add a backoff step only while
     * needsRefresh holds.
     */
    suspend fun handleFailure(error: Throwable) {
        if (error is CancellationException) {
            return
        }
        mutex.withLock {
            if (needsRefresh()) {
                scheduleBackoff(ElapsedRealtimeRef.invoke(), error)
            }
        }
    }

    fun scheduleRefresh(generation: Long) {
        val backgroundScope = scope ?: return
        synchronized(scheduleLock) {
            val job = refreshJob
            // A running refresh only gets flagged instead of starting a second one
            if (job != null && job.isActive) {
                refreshPending = true
                pendingGeneration = generation
                return
            }
            // A request flagged while checkTokenChanged ran is served by this same job. The exit
            // check and clearing refreshJob share scheduleLock, so a caller either sees an active
            // job and sets the flag, or starts a new one.
            refreshJob = backgroundScope.launch {
                var next = generation
                while (true) {
                    checkTokenChanged(next)
                    next = synchronized(scheduleLock) {
                        if (!refreshPending) {
                            refreshJob = null
                            return@launch
                        }
                        refreshPending = false
                        pendingGeneration
                    }
                }
            }
        }
    }

    suspend fun refreshLocked() {
        mutex.withLock {
            if (!ResponseUtils.hasContent(stateHolder.stateFlow.value)) return@withLock
            if (hasMatchingToken()) return@withLock
            clearState()
        }
    }

    /**
     * Same steps as tryRefresh, but attemptSync is forced past a running backoff. A matching token
     * reports via primaryCall. Content in the account state resets and returns true. A true
     * checkAction resets and returns false. Otherwise fallbackCall is used.
     */
    suspend fun refreshIfNeededAsync(): Boolean {
        return mutex.withLock {
            if (hasMatchingToken()) {
                return@withLock attemptSync(force = true, allowSecondaryCall = true)
            }
            if (ResponseUtils.hasContent(stateHolder.stateFlow.value)) {
                clearState()
                return@withLock true
            }
            if (checkAction()) {
                clearState()
                return@withLock false
            }
            attemptSync(force = true, allowSecondaryCall = false)
        }
    }

    suspend fun tryRefresh(): Boolean {
        return mutex.withLock {
            if (hasMatchingToken()) {
                return@withLock attemptSync(force = false, allowSecondaryCall = true)
            }
            if (ResponseUtils.hasContent(stateHolder.stateFlow.value)) {
                clearState()
                return@withLock true
            }
            if (checkAction()) {
                clearState()
                return@withLock false
            }
            attemptSync(force = false, allowSecondaryCall = false)
        }
    }

    /**
     * A different authGeneration means a stale request, which returns true without a report; a
     * non-Guest state returns false.
     */
    suspend fun checkTokenChanged(generation: Long): Boolean {
        return mutex.withLock {
            val currentState = stateHolder.stateFlow.value as? Guest ?: return@withLock false
            if (currentState.authGeneration != generation) {
                return@withLock true
            }
            // After this, attemptSync counts as success only if the state has moved away from this
            // jwt by the time the call returns.
            lastToken = currentState.jwt
            attemptSync(force = false, allowSecondaryCall = true)
        }
    }

    // Reports the device id; unless forced, nothing is sent while a backoff is still running
    suspend fun attemptSync(
        force: Boolean,
        allowSecondaryCall: Boolean
    ): Boolean {
        val now = ElapsedRealtimeRef.invoke()
        val backoffExpiresAt = stateFlow.value.nextAttemptAtMillis
        if (!force && backoffExpiresAt != null && now < backoffExpiresAt) {
            return false
        }
        // Reset by the cancellation branch, by scheduleBackoff, or by clearState on success.
        stateStore.value = stateStore.value.copy(isRecovering = true)
        var primaryError: Throwable? = null
        try {
            val response = tokenSource.resolver.getDeviceId()
            if (allowSecondaryCall) {
                primaryCall(response, "2.2.12")
            } else {
                fallbackCall(response, "2.2.12")
            }
        } catch (error: CancellationException) {
            stateStore.value = stateStore.value.copy(isRecovering = false)
            throw error
        } catch (error: Throwable) {
            primaryError = error
        }
        // Success needs no error, content in the account state and a jwt differing from lastToken;
        // anything else, even a call that returned normally, counts as a failure.
        if (primaryError == null && ResponseUtils.hasContent(stateHolder.stateFlow.value) && !hasMatchingToken()) {
            clearState()
            return try {
                refreshAction()
                true
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                true
            }
        }
        scheduleBackoff(ElapsedRealtimeRef.invoke(), primaryError)
        return false
    }

    // Delay grows with consecutive failures; a retry delay carried by the error can extend it
    fun scheduleBackoff(
        value: Long,
        error: Throwable?
    ) {
        // Example: the third failure uses index 2, a 5 second delay; from the fifth on the index
        // stays at 4.
        val nextFailureCount = stateFlow.value.consecutiveFailures + 1
        val scheduledSeconds = BACKOFF_SECONDS[minOf(nextFailureCount, BACKOFF_SECONDS.size) - 1]
        val explicitRetryAfter = when (error) {
            is Dependencies -> error.retryAfterMillis
            is ApiErrorException -> error.retryAfterMillis
            else -> null
        }
        // With value 10000, a second failure and no hint, nextAttemptAtMillis becomes 12000.
        val delaySeconds = maxOf(scheduledSeconds, explicitRetryAfter ?: 0L)
        stateStore.value = ConnectionGrant(
            isRecovering = false,
            consecutiveFailures = nextFailureCount,
            nextAttemptAtMillis = value + (delaySeconds * 1000L)
        )
    }

    fun hasMatchingToken(): Boolean {
        val token = lastToken ?: return false
        val currentState = stateHolder.stateFlow.value as? Guest
        return currentState?.jwt == token
    }

    /**
     * lastToken survives only while the current Guest jwt still equals it; dropping the backoff
     * lets the next attemptSync run at once.
     */
    fun clearState() {
        val isMultiX2Token = (stateHolder.stateFlow.value as? Guest)?.jwt == lastToken
        if (!isMultiX2Token) {
            lastToken = null
        }
        stateStore.value = ConnectionGrant()
    }

    fun needsRefresh(): Boolean {
        return !ResponseUtils.hasContent(stateHolder.stateFlow.value) || hasMatchingToken()
    }

    companion object {
        @JvmField
        val BACKOFF_SECONDS = longArrayOf(1L, 2L, 5L, 15L, 60L)
    }
}

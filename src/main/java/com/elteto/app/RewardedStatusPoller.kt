/*
 * Polls a rewarded-ad session's status at a fixed interval until it is granted, rejected or
 * expired, the session is reported missing or forbidden, or the deadline policy stops it. onStatus
 * receives each fetched status before the terminal checks run. A fetch failure is remembered while
 * polling goes on, and the next successful fetch clears it.
 */
package com.elteto.app

import com.elteto.core.model.RewardedAdStatus
import com.elteto.core.model.RewardedStatusPollPolicy
import com.elteto.core.network.BackendApiException
import com.elteto.core.network.toBackendApiException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class RewardedStatusPoller(
    private val fetchStatus: suspend (String) -> RewardedAdStatus,
    private val nowMillis: () -> Long,
) {
    /**
     * TimedOut carries the latest fetch failure, or null if the last attempt succeeded.
     */
    sealed interface Outcome {
        data class Granted(val status: RewardedAdStatus) : Outcome

        data class Rejected(val status: RewardedAdStatus) : Outcome

        data class Expired(val status: RewardedAdStatus) : Outcome

        data class TimedOut(val lastFailure: Throwable?) : Outcome

        data class SessionInvalid(val statusCode: Int) : Outcome
    }

    suspend fun poll(
        sessionId: String,
        deadlineMillis: Long?,
        onStatus: suspend (RewardedAdStatus) -> Unit,
    ): Outcome {
        val policy = RewardedStatusPollPolicy(
            deadlineMillis = deadlineMillis,
            startedAtMillis = nowMillis(),
        )
        var lastFailure: Throwable? = null

        while (true) {
            val status = try {
                fetchStatus(sessionId).also { lastFailure = null }
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Throwable) {
                val backendError = cause.toBackendApiException() as? BackendApiException
                // Only a 404 or 403 ends polling at once; other errors, including ones with no
                // status code, are retried.
                if (backendError?.statusCode == 404 || backendError?.statusCode == 403) {
                    return Outcome.SessionInvalid(statusCode = backendError!!.statusCode!!)
                }
                lastFailure = cause
                null
            }

            if (status != null) {
                onStatus(status)
                when {
                    status.isGranted -> return Outcome.Granted(status)
                    status.isRejected -> return Outcome.Rejected(status)
                    status.isExpired -> return Outcome.Expired(status)
                }
            }

            // Stop once the next poll would fall past the deadline.
            val nextDelayTarget = nowMillis() + RewardedStatusPollPolicy.POLL_INTERVAL_MILLIS
            // The policy is given the time after the coming delay rather than the current time.
            if (!policy.shouldContinue(nextDelayTarget)) {
                return Outcome.TimedOut(lastFailure)
            }
            delay(RewardedStatusPollPolicy.POLL_INTERVAL_MILLIS)
        }
    }
}

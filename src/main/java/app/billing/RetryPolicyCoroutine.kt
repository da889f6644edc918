/*
 * Builds a node observation request from the probe credentials and outcome, submits it through the
 * stager's service, and reports success as a boolean instead of throwing. A failed submission is
 * retried once when its mapped error, or a cause within eight levels of it, is an I/O failure or
 * carries a status of 500 or above. Any other failure returns false. The constructor's userId is
 * sent as eventId and platform as deviceId.
 */
package app.billing

import app.core.EventStager
import app.model.SharedNodeQualityProbe
import app.model.EvidenceResult
import app.network.dto.ApiErrorException
import app.network.dto.SharedNodeObservationRequest
import app.network.dto.toRetryableError
import java.io.IOException
import java.util.concurrent.CancellationException

class RetryPolicyCoroutine(
    private val userId: String,
    private val credentials: SharedNodeQualityProbe,
    private val platform: String,
    private val appInfo: EvidenceResult,
    private val stager: EventStager
) {
    suspend operator fun invoke(): Boolean {
        val request = SharedNodeObservationRequest(
            eventId = userId,
            connectionId = credentials.connectionId,
            nodeId = credentials.nodeId,
            configFingerprint = credentials.configFingerprint,
            deviceId = platform,
            outcome = appInfo.outcome
        )
        // At most two attempts are made: attempt 0, and attempt 1 only after a retryable failure.
        var attempt = 0
        while (attempt < 2) {
            try {
                stager.service.submitNodeObservations(request)
                return true
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                val mappedError = error.toRetryableError()
                // On the second failure attempt + 1 equals 2, so false is returned even for a
                // retryable error; for example, a 503 on attempt 0 retries, and a 503 on attempt 1
                // returns false.
                if (attempt + 1 < 2 && isRetryable(mappedError)) {
                    attempt += 1
                    continue
                }
                return false
            }
        }
        return false
    }

    /**
     * Walks the cause chain at most eight throwables deep, so a cyclic or very long chain cannot
     * loop forever; a status below 500 with no IOException in that range is not retryable.
     */
    private fun isRetryable(error: Throwable): Boolean {
        var current: Throwable? = error
        var depth = 0
        while (depth < 8 && current != null) {
            val statusCode = (current as? ApiErrorException)?.statusCode
            if (current is IOException || (statusCode != null && statusCode >= 500)) {
                return true
            }
            current = current.cause
            depth += 1
        }
        return false
    }
}

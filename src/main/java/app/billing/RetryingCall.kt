package app.billing

import app.events.EventStager
import app.network.dto.RewardedAdEventRequestDto
import java.util.concurrent.CancellationException

/**
 * Sends the request up to two times and reports the last failure if every attempt failed.
 */
suspend fun EventStager.retryingCall(request: RewardedAdEventRequestDto) {
    var lastError: Throwable? = null
    repeat(2) {
        try {
            api.postRewardedAdEvents(request)
            return
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so it is not retried or reported as a failed attempt.
            throw ce
        } catch (t: Throwable) {
            lastError = t
        }
    }
    // Only the last failure is reported when both attempts fail.
    lastError?.let(onError)
}

/*
 * Sends one upload request through the TrafficSession's handler, with null as the second argument
 * and the optional key. It then turns the response into a dialog state in the session's state
 * holder.
 */
package app.session2

import app.billing.UploadStatus
import app.billing.Success
import app.billing.ServiceUnavailableResult
import app.billing.InvalidFileResult
import app.billing.RateLimitedResult
import app.billing.UploadResults
import app.billing.PayloadTooLargeResult
import kotlinx.coroutines.CoroutineScope

internal class RequestResultMapper(
  private val speedTestService: TrafficSession,
  private val request: UploadStatus,
  private val key: String?,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    val resultState = speedTestService.state
    // The state changes only after the handler call returns.
    resultState.value = when (val response = speedTestService.requestHandler(request, null, key)) {
      is Success -> SucceededResult(response.code)
      // The unavailable flag is set before the state becomes idle, so anyone watching the state
      // already sees the flag.
      ServiceUnavailableResult -> {
        speedTestService.serviceUnavailable.value = true
        DialogStateIdle
      }
      PayloadTooLargeResult ->
        FailedState(request, FailedReason.TOO_LARGE, key)
      RateLimitedResult ->
        FailedState(request, FailedReason.RATE_LIMITED, key)
      // Invalid-file and UploadResults responses both map to a retry-later failure.
      InvalidFileResult,
      UploadResults ->
        FailedState(request, FailedReason.RETRY_LATER, key)
    }
  }
}

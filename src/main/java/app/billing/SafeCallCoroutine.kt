/*
 * Runs a diagnostics request and maps the response to a ResponseModel, with a missing status
 * becoming empty, or maps failures to ConflictFailure for 404 or 409 and RetryableFailure
 * otherwise.
 */
package app.billing

import app.network.dto.ApiErrorException
import app.network.dto.DiagnosticsRequestDto
import app.network.dto.toRetryableError
import java.util.concurrent.CancellationException

private suspend fun safeCallCoroutine(inner: suspend () -> DiagnosticsRequestDto) = try {
    val response = inner()
    ResponseModel(response.status.orEmpty(), response.verboseUntil)
} catch (error: CancellationException) {
    // Rethrown so that coroutine cancellation never becomes a failure result.
    throw error
} catch (error: Throwable) {
    when ((error.toRetryableError() as? ApiErrorException)?.statusCode) {
        404, 409 -> ConflictFailure
        else -> RetryableFailure
    }
}

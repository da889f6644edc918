/*
 * Uploads diagnostic file bytes and turns the response or failure into an UploadResults value. A
 * usable response code yields Success with its expiry. Recognised API errors map to specific
 * results, and everything else becomes Unknown.
 */
package app.billing

import app.network.dto.ApiErrorException
import app.network.dto.ErrorUtils
import java.util.concurrent.CancellationException

class DiagnosticsUploader2(
    private val requestId: String?,
    private val initialStatus: UploadStatus,
    private val client: UploadContext,
    private val fileBytes: ByteArray,
    private val contentType: String
) {
    suspend fun run(): UploadResults {
        // A non-null requestId always forces REQUESTED, whatever initialStatus was given.
        val status = if (requestId != null) UploadStatus.REQUESTED else initialStatus
        return try {
            val response = client.client.uploadDiagnostics(
                file = fileBytes,
                status = status.value,
                contentType = contentType,
                requestId = requestId,
            )
            // The code is trimmed first, so a null, empty or whitespace-only code such as "  "
            // yields Unknown instead of Success.
            response.code
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.let { code ->
                    Success(code, response.expiresAt)
                }
                ?: Unknown
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it keeps propagating instead of being reported as
            // Unknown by the catch below.
            throw e
        } catch (throwable: Throwable) {
            // Errors that do not become an ApiErrorException map straight to Unknown.
            when (val error = ErrorUtils.toRetryableError(throwable) as? ApiErrorException) {
                null -> Unknown
                else -> when {
                    error.statusCode == 413 -> PayloadTooLargeResult
                    error.statusCode == 501 -> ServiceUnavailableResult
                    // 429 and 400 need both the status and the matching requestId string; a 429
                    // with any other requestId falls through to Unknown.
                    error.statusCode == 429 &&
                        error.requestId == "DIAGNOSTICS_RATE_LIMITED" -> RateLimitedResult

                    error.statusCode == 400 &&
                        error.requestId == "DIAGNOSTICS_INVALID_FILE" -> InvalidFileResult

                    else -> Unknown
                }
            }
        }
    }
}

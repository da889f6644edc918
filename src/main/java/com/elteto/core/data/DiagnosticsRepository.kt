/*
 * Wraps a diagnostics remote data source so that uploads, feedback submissions and replies to
 * diagnostics requests run on the IO dispatcher and return sealed result values instead of
 * throwing. Each public method rethrows cancellation and converts any other failure through
 * toBackendApiException. It then picks a result from the HTTP status and, for uploads, from the
 * backend error code. accept and decline share one helper, so both map 404 and 409 to Closed and
 * every other failure to RetryLater.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.network.BackendApiException
import com.elteto.core.network.DiagnosticsRequestDto
import com.elteto.core.network.FeedbackRequestDto
import com.elteto.core.network.toBackendApiException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

class DiagnosticsRepository(
    private val remote: DiagnosticsRemoteDataSource,
    private val dispatchers: AppDispatchers = AppDispatchers(),
) {
    suspend fun upload(
        zip: ByteArray,
        trigger: DiagnosticsTrigger,
        feedbackId: String? = null,
        requestId: String? = null,
    ): DiagnosticsUploadResult = withContext(dispatchers.io) {
        // A non-null requestId replaces the caller's trigger with REQUESTED, and a null one keeps
        // the trigger as passed.
        val actualTrigger = requestId?.let { DiagnosticsTrigger.REQUESTED } ?: trigger
        try {
            val response = remote.upload(
                zip = zip,
                trigger = actualTrigger.wireValue,
                feedbackId = feedbackId,
                requestId = requestId,
            )
            // A code that is null, empty or only whitespace yields RetryLater rather than Success,
            // while " AB12 " becomes Success("AB12", expiresAt).
            response.code?.trim()?.takeIf { it.isNotEmpty() }?.let {
                DiagnosticsUploadResult.Success(it, response.expiresAt)
            } ?: DiagnosticsUploadResult.RetryLater
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (error: Throwable) {
            uploadFailure(error.toBackendApiException())
        }
    }

    suspend fun submitFeedback(
        type: String,
        subject: String,
        message: String,
        appVersion: String,
        deviceInfo: String,
    ): FeedbackResult = withContext(dispatchers.io) {
        // Fields are clipped to fixed lengths, so a 40-character type keeps its first 30
        // characters. Only subject and message are trimmed, and message has no length cap.
        val request = FeedbackRequestDto(
            type = type.take(30),
            subject = subject.trim().take(255),
            message = message.trim(),
            platform = "android",
            appVersion = appVersion.take(20),
            deviceInfo = deviceInfo.take(255),
        )
        return@withContext try {
            // A successful reply with a null or blank feedbackId is still reported as Failed.
            val id = remote.submitFeedback(request).feedbackId?.takeIf { it.isNotBlank() }
                ?: return@withContext FeedbackResult.Failed
            FeedbackResult.Submitted(id)
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (error: Throwable) {
            // Only status 413 is singled out as TooLarge, and any other error, including
            // non-backend ones, gives Failed.
            val statusCode = (error.toBackendApiException() as? BackendApiException)?.statusCode
            if (statusCode == 413) FeedbackResult.TooLarge else FeedbackResult.Failed
        }
    }

    suspend fun accept(id: String): DiagnosticsRequestResult = respond { remote.accept(id) }

    suspend fun decline(id: String): DiagnosticsRequestResult = respond { remote.decline(id) }

    private suspend fun respond(call: suspend () -> DiagnosticsRequestDto?): DiagnosticsRequestResult = withContext(dispatchers.io) {
        return@withContext try {
            val response = call()
            // A null response still yields Updated, with an empty status and a null verboseUntil.
            DiagnosticsRequestResult.Updated(response?.status.orEmpty(), response?.verboseUntil)
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (error: Throwable) {
            val statusCode = (error.toBackendApiException() as? BackendApiException)?.statusCode
            if (statusCode == 404 || statusCode == 409) {
                DiagnosticsRequestResult.Closed
            } else {
                DiagnosticsRequestResult.RetryLater
            }
        }
    }

    // Maps backend status codes and error codes to an upload result; anything unknown is retried later.
    private fun uploadFailure(error: Throwable): DiagnosticsUploadResult {
        // Errors that are not BackendApiException go straight to RetryLater. The 429 and 400 cases
        // need both the status and the matching code, so a 429 with any other code is retried
        // later.
        val backendError = error as? BackendApiException ?: return DiagnosticsUploadResult.RetryLater
        return when {
            backendError.statusCode == 413 -> DiagnosticsUploadResult.TooLarge
            backendError.statusCode == 501 -> DiagnosticsUploadResult.Disabled
            backendError.statusCode == 429 &&
                backendError.code == "DIAGNOSTICS_RATE_LIMITED" -> DiagnosticsUploadResult.RateLimited
            backendError.statusCode == 400 &&
                backendError.code == "DIAGNOSTICS_INVALID_FILE" -> DiagnosticsUploadResult.InvalidFile
            else -> DiagnosticsUploadResult.RetryLater
        }
    }
}

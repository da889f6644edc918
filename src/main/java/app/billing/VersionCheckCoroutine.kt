/*
 * Submits feedback built from the platform, message and user agent, and reduces the outcome to a
 * Callback: Submitted with a non-blank feedback id, TooLarge on status 413, otherwise
 * NotSubmitted.
 */
package app.billing

import app.network.dto.ApiErrorException
import app.network.dto.FeedbackRequestDto
import app.network.dto.toRetryableError
import java.util.concurrent.CancellationException

private suspend fun UploadContext.versionCheckCoroutine(
    platform: String,
    message: String,
    userAgent: String,
): Callback {
    // Fields are capped with take, so a 300-character user agent is sent as its first 255
    // characters; the message is only trimmed, never shortened.
    val request = FeedbackRequestDto(
        type = "other".take(30),
        platform = platform.trim().toString().take(255),
        message = message.trim().toString(),
        appVersion = "2.2.12".take(20),
        userAgent = userAgent.take(255),
    )
    val response = try {
        client.apiService.submitFeedback(request)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        return when ((error.toRetryableError() as? ApiErrorException)?.statusCode) {
            413 -> TooLarge
            else -> NotSubmitted
        }
    }
    return response.feedbackId
        ?.takeUnless(String::isBlank)
        ?.let(::Submitted)
        ?: NotSubmitted
}

/*
 * Runs a suspending call and turns its outcome into a FeedbackResult: a SuccessResult that wraps
 * the value, or an ErrorResult whose type comes from the error's request id or status code.
 * Cancellation is rethrown so it still reaches the coroutine.
 */
package app.billing

import app.model.FeedbackType
import app.network.dto.ApiErrorException
import app.network.dto.ErrorUtils
import java.util.concurrent.CancellationException

internal suspend fun <T> mapFailure(delegate: suspend () -> T): FeedbackResult =
    try {
        SuccessResult(delegate())
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Throwable) {
        val mapped = ErrorUtils.toRetryableError(exception)
        if (mapped is ApiErrorException) {
            // Trimmed and upper-cased, so " abc " matches a type code "ABC"; the first entry with
            // an equal code wins.
            val requestId = mapped.requestId?.trim()?.uppercase()
            // serverMessage is the first "reason" string value found in errorCode, for example
            // quota from {"reason":"quota"}, or null when there is none.
            ErrorResult(
                type = FeedbackType.entries.firstOrNull { type ->
                    type.code != null && type.code == requestId
                } ?: when {
                    mapped.statusCode == null -> FeedbackType.NETWORK
                    // A 404 with no request id maps to DISABLED, while a 404 with an unmatched id
                    // falls through to UNKNOWN.
                    mapped.statusCode == 404 && requestId.isNullOrEmpty() -> FeedbackType.DISABLED
                    else -> FeedbackType.UNKNOWN
                },
                serverMessage = mapped.errorCode
                    ?.let { source ->
                        Regex("\"reason\"\\s*:\\s*\"([^\"]+)\"")
                            .find(source)
                            ?.groupValues
                            ?.getOrNull(1)
                    },
            )
        } else {
            // Any failure that ErrorUtils does not map to an ApiErrorException counts as NETWORK.
            ErrorResult(type = FeedbackType.NETWORK)
        }
    }

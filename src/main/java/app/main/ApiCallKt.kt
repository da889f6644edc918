/*
 * Runs a suspending block and turns its failures into ApiFailureException. Cancellation is
 * rethrown as is, so coroutine cancellation still propagates. Other errors go through
 * ErrorUtils.toRetryableError, and if that does not yield an ApiErrorException the original
 * throwable is rethrown.
 */
package app.main

import app.model.ApiFailureException
import app.model.ErrorCode
import app.network.dto.ApiErrorException
import app.network.dto.ErrorUtils
import java.util.concurrent.CancellationException

suspend inline fun <T> executeWithErrorMapping(crossinline block: suspend () -> T): T =
    try {
        block()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (throwable: Throwable) {
        val mapped = ErrorUtils.toRetryableError(throwable)
        if (mapped is ApiErrorException) {
            val kind = when {
                // Status 429 overrides any server code. Otherwise a code of " Foo " becomes "foo"
                // before matching, and a missing or unmatched code gives UNKNOWN.
                mapped.statusCode == 429 -> ErrorCode.RATE_LIMITED
                else -> mapped.errorCode
                    ?.trim()
                    ?.lowercase()
                    ?.let { code -> ErrorCode.entries.firstOrNull { it.code == code } }
                    ?: ErrorCode.UNKNOWN
            }
            throw ApiFailureException(kind, mapped.retryAfterSeconds, mapped)
        }
        throw throwable
    }

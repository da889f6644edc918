/*
 * Bridges an OkHttp callback to a suspended coroutine. A response is handed to block, and block's
 * result resumes the continuation. Failures resume it with an exception instead. The shared flag
 * records that the coroutine side cancelled the call. When it is set, a failure surfaces as a
 * CancellationException with the IOException as its cause, rather than as a plain network error.
 */
package com.elteto.core.data

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

private class ExecuteRequestCallback(
    private val continuation: CancellableContinuation<*>,
    private val cancelledByContinuation: AtomicBoolean,
    private val repository: DefaultSpeedTestRepository,
    private val block: (Response) -> Any?,
) : Callback {
    override fun onFailure(call: Call, exception: IOException) {
        // A continuation that is already resumed or cancelled is left alone.
        if (!continuation.isActive) return
        if (cancelledByContinuation.get()) {
            repository.resumeWithExceptionIgnoringCancellation(
                continuation,
                CancellationException("Speed test request cancelled").apply { initCause(exception) },
            )
        } else {
            repository.resumeWithExceptionIgnoringCancellation(continuation, exception)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            @Suppress("UNCHECKED_CAST")
            val typedContinuation = continuation as kotlin.coroutines.Continuation<Any?>
            // The continuation is resumed while the response is still open; it is closed afterwards.
            response.use {
                repository.resumeIgnoringCancellation(
                    typedContinuation,
                    block(it),
                )
            }
        } catch (cancelled: CancellationException) {
            // Anything thrown by block, including cancellation, resumes the continuation
            // exceptionally instead of escaping into OkHttp's callback thread.
            repository.resumeWithExceptionIgnoringCancellation(continuation, cancelled)
        } catch (throwable: Throwable) {
            repository.resumeWithExceptionIgnoringCancellation(continuation, throwable)
        }
    }
}

/*
 * Wraps referral network calls so that any failure the backend layer can describe comes out as a
 * ReferralOperationException with an error code and retry delay, while cancellation passes through
 * untouched.
 */
@file:JvmName("ReferralRepositoryKt")

package com.elteto.core.data

import com.elteto.core.model.ReferralErrorCode
import com.elteto.core.model.ReferralOperationException
import com.elteto.core.network.BackendApiException
import com.elteto.core.network.toBackendApiException

import java.util.concurrent.CancellationException

/**
 * Runs a referral call, normalizing a platform [Throwable] into a [BackendApiException]
 * and re-throwing it as a typed [ReferralOperationException].
 */
internal suspend inline fun <T> referralCall(block: suspend () -> T): T {
    try {
        return block()
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (throwable: Throwable) {
        // If normalization yields no BackendApiException, the original throwable is rethrown
        // unchanged.
        val backend = throwable.toBackendApiException() as? BackendApiException ?: throw throwable
        throw ReferralOperationException(
            code = ReferralErrorCode.fromBackend(error = backend.error, statusCode = backend.statusCode),
            retryAfterSeconds = backend.retryAfterSeconds,
            cause = backend,
        )
    }
}

/*
 * Runtime error whose message is the error code's key, optionally carrying a retry delay in
 * seconds and a cause.
 */
package com.elteto.core.model

class ReferralOperationException(
    val code: ReferralErrorCode,
    val retryAfterSeconds: Long? = null,
    cause: Throwable? = null,
) : RuntimeException(code.key, cause)

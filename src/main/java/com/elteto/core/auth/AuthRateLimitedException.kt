package com.elteto.core.auth

import com.elteto.core.network.BackendApiException

class AuthRateLimitedException(
    val retryAfterSeconds: Long?,
    cause: Throwable,
) : RuntimeException("rate_limited", cause)

/**
 * A backend 429 becomes AuthRateLimitedException; any other failure is returned as it is.
 */
internal fun Throwable.asRateLimitedIfNeeded(): Throwable =
    if (this is BackendApiException && statusCode == 429) AuthRateLimitedException(retryAfterSeconds, this) else this

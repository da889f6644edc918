/*
 * Signals that promo calls are rate limited, with an optional retry delay in seconds.
 */
package com.elteto.core.model

class PromoRateLimitedException(
    val retryAfterSeconds: Long?,
) : RuntimeException("rate_limited")

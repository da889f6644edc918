/*
 * Runtime error that wraps a refresh failure's cause and uses the shared refresh-failed key from
 * Referral.kt as its message.
 */
package com.elteto.core.model

class ReferralRefreshFailedException(cause: Throwable) : RuntimeException(
    REFERRAL_REFRESH_FAILED_KEY,
    cause,
)

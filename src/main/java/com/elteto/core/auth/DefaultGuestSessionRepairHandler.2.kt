package com.elteto.core.auth

import com.elteto.core.model.SessionState
import com.elteto.core.network.BackendApiException

/**
 * A blank jwt counts as no token.
 */
internal fun SessionState.hasToken(): Boolean = when (this) {
    SessionState.LoggedOut -> false
    is SessionState.Guest -> jwt.isNotBlank()
    is SessionState.Authenticated -> jwt.isNotBlank()
}

internal fun SessionState.authGenerationOrZero(): Long = when (this) {
    SessionState.LoggedOut -> 0L
    is SessionState.Guest -> authGeneration
    is SessionState.Authenticated -> authGeneration
}

/**
 * Only these two exception types carry a retry delay; anything else yields null.
 */
private fun Throwable.retryAfterSeconds(): Long? = when (this) {
    is AuthRateLimitedException -> retryAfterSeconds
    is BackendApiException -> retryAfterSeconds
    else -> null
}

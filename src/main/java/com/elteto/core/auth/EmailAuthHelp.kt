/*
 * Picks a help article for an email-auth failure. Rate limiting is checked first, then the backend
 * error text, compared in lowercase. A 401 while verifying a code is the last match; anything else
 * yields null.
 */
package com.elteto.core.auth

import com.elteto.core.model.HelpArticle
import com.elteto.core.network.BackendApiException

/** Maps email-auth failures to an in-app help article. */
fun emailAuthHelpArticle(failure: Throwable, verifyingCode: Boolean): HelpArticle? {
    if (failure is AuthRateLimitedException) return HelpArticle.OTP_NOT_RECEIVED
    val api = failure as? BackendApiException ?: return null
    // A null error becomes empty, so only the verifying-code 401 branch can still match.
    val error = api.error.orEmpty().lowercase()
    return when {
        api.statusCode == 401 && error == "invalid or expired token" -> HelpArticle.SESSION_EXPIRED
        error == "device_limit_exceeded" -> HelpArticle.DEVICE_LIMIT_REACHED
        error == "device already bound to another account" -> HelpArticle.DEVICE_LINKED_OTHER_ACCOUNT
        verifyingCode && api.statusCode == 401 -> HelpArticle.OTP_INVALID_EXPIRED
        else -> null
    }
}

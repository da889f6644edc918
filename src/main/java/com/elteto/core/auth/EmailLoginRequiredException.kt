/*
 * Runtime exception whose message is the email-login code, wrapping the cause.
 */
package com.elteto.core.auth

class EmailLoginRequiredException(
    cause: Throwable,
) : RuntimeException(EMAIL_LOGIN_REQUIRED_ERROR, cause)

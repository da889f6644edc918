/*
 * Recognises a backend 409 that asks for email login. JvmName sets Java callers' class to
 * EmailLoginRequiredExceptionKt.
 */
@file:JvmName("EmailLoginRequiredExceptionKt")

package com.elteto.core.auth

import com.elteto.core.network.BackendApiException

const val EMAIL_LOGIN_REQUIRED_ERROR = "email_login_required"
const val SESSION_RENEW_NOT_ALLOWED_ERROR = "session_renew_not_allowed"

fun Throwable.isEmailLoginRequired(): Boolean {
    val api = this as? BackendApiException ?: return false
    // Falls back to scanning the raw body when the parsed error differs.
    return api.statusCode == 409 &&
        (api.error == EMAIL_LOGIN_REQUIRED_ERROR || api.rawBody?.contains(EMAIL_LOGIN_REQUIRED_ERROR) == true)
}

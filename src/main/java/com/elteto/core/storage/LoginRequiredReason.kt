/*
 * String constants that name why the user must sign in again.
 */
package com.elteto.core.storage

object LoginRequiredReason {
    const val SESSION_EXPIRED = "session_expired"
    const val EMAIL_LOGIN_REQUIRED = "email_login_required"
}

/*
 * Represents a session as a guest holding a JWT and device id, a signed-in user with a JWT and
 * email, or logged out.
 */
package com.elteto.core.model

sealed interface SessionState {
    data class Guest(
        val jwt: String,
        val deviceId: String,
        val serverDeviceId: String? = null,
        val authGeneration: Long = 0L
    ) : SessionState

    data class Authenticated(
        val jwt: String,
        val userId: String,
        val email: String,
        val serverDeviceId: String? = null,
        val authGeneration: Long = 0L
    ) : SessionState

    /**
     * Logged out carries no JWT or ids.
     */
    data object LoggedOut : SessionState
}

/*
 * Immutable recovery progress; userVisibleFailure becomes true once consecutiveFailures reaches 3,
 * for example on the third failure in a row.
 */
package com.elteto.core.auth

data class SessionRecoveryState(
    val recovering: Boolean = false,
    val consecutiveFailures: Int = 0,
    val nextAttemptAtMillis: Long? = null
) {
    val userVisibleFailure: Boolean
        get() = consecutiveFailures >= USER_VISIBLE_FAILURE_THRESHOLD

    companion object {
        const val USER_VISIBLE_FAILURE_THRESHOLD = 3
    }
}

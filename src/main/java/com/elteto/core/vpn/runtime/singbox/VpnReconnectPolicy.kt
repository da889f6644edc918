/*
 * Decides whether a dropped VPN connection should be retried automatically, how long to wait
 * before each retry and when retrying must stop. The session overload first screens out any
 * session not owned by MANUAL_RUNTIME or ended by traffic exhaustion. It then passes the session's
 * stored flags to the flag overload, which does the remaining checks. backoffMillisForAttempt and
 * hasBudget pace and cap a retry loop that callers run.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.VpnConnectionOwnership
import com.elteto.core.model.VpnDisconnectClassification

object VpnReconnectPolicy {
    const val MAX_RECONNECT_ATTEMPTS = 3
    const val MAX_RECONNECT_DURATION_MILLIS = 90_000L

    /**
     * The caller supplies reconnectAttempt and the other live conditions. The session supplies its
     * disconnect flags, the permission to auto-reconnect and the last classification.
     */
    fun shouldScheduleReconnect(
        session: PersistedVpnSession,
        autoReconnectEnabled: Boolean,
        networkOnline: Boolean,
        reconnectAlreadyScheduled: Boolean,
        reconnectAttempt: Int,
    ): Boolean = session.connectionOwnership == VpnConnectionOwnership.MANUAL_RUNTIME &&
        !session.trafficExhaustionDisconnect &&
        shouldScheduleReconnect(
            userInitiatedDisconnect = session.userInitiatedDisconnect,
            autoReconnectEnabled = autoReconnectEnabled,
            autoReconnectAllowed = session.autoReconnectAllowed,
            disconnectClassification = session.lastDisconnectClassification,
            pendingCompensation = session.pendingCompensation,
            networkOnline = networkOnline,
            reconnectAlreadyScheduled = reconnectAlreadyScheduled,
            reconnectAttempt = reconnectAttempt,
        )

    /**
     * Every condition must hold. Only a TRANSIENT_FAILURE classification qualifies. With the limit
     * of 3, attempt 2 passes (2 < 3) and attempt 3 fails. autoReconnectAllowed defaults to true,
     * so callers without a session flag skip that check.
     */
    fun shouldScheduleReconnect(
        userInitiatedDisconnect: Boolean,
        autoReconnectEnabled: Boolean,
        autoReconnectAllowed: Boolean = true,
        disconnectClassification: VpnDisconnectClassification,
        pendingCompensation: Boolean,
        networkOnline: Boolean,
        reconnectAlreadyScheduled: Boolean,
        reconnectAttempt: Int,
    ): Boolean = !userInitiatedDisconnect &&
        autoReconnectEnabled &&
        autoReconnectAllowed &&
        disconnectClassification == VpnDisconnectClassification.TRANSIENT_FAILURE &&
        !pendingCompensation &&
        networkOnline &&
        !reconnectAlreadyScheduled &&
        reconnectAttempt < MAX_RECONNECT_ATTEMPTS

    /**
     * Attempt 1 waits 2 s and attempt 2 waits 4 s. Every other value waits 8 s, including 0,
     * negatives and 3 or more.
     */
    fun backoffMillisForAttempt(attempt: Int): Long = when (attempt) {
        1 -> 2_000L
        2 -> 4_000L
        else -> 8_000L
    }

    /**
     * Both limits must hold, and elapsed time must fall in 0..89_999 ms. For example, 2 attempts
     * at 60_000 ms is true, while 90_000 ms or a negative elapsed value is false.
     */
    fun hasBudget(
        attempts: Int,
        elapsedMillis: Long,
    ): Boolean = attempts < MAX_RECONNECT_ATTEMPTS && elapsedMillis in 0 until MAX_RECONNECT_DURATION_MILLIS
}

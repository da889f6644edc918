@file:JvmName("AcceptanceIdentityKt")

package com.elteto.app

import com.elteto.core.model.SessionState

/**
 * Authenticated sessions fall back to the session's user id when no profile id is given; guests use the
 * profile id only; logged-out sessions have none. Blank values become null.
 */
fun acceptanceIdentity(
    session: SessionState,
    profileUserId: String?,
    requestDeviceId: String?,
): AcceptanceIdentity {
    // For authenticated sessions, a blank profile id such as "  " falls through to the session
    // user id.
    val userId = when (session) {
        is SessionState.Authenticated -> profileUserId?.trim()?.takeIf { it.isNotBlank() }
            ?: session.userId?.trim()?.takeIf { it.isNotBlank() }
        is SessionState.Guest -> profileUserId?.trim()?.takeIf { it.isNotBlank() }
        // The when is exhaustive, so a new SessionState subtype must be handled here.
        SessionState.LoggedOut -> null
    }
    return AcceptanceIdentity(
        userId = userId,
        deviceId = requestDeviceId?.trim()?.takeIf { it.isNotBlank() },
    )
}

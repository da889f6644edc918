/*
 * Marks a persisted session as connected, keeps any existing connect time or else stamps
 * nowMillis, and clears the last failure reason.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.PersistedVpnSession

object SystemTunnelAdoption {
    fun adoptedSession(
        session: PersistedVpnSession,
        nowMillis: Long,
    ): PersistedVpnSession {
        return session.copy(
            lastKnownState = "connected",
            connectedAtEpochMillis = session.connectedAtEpochMillis ?: nowMillis,
            lastFailureReason = null,
        )
    }
}

/*
 * Ends a recovery that has run out of attempts. It publishes a terminal session that can no longer
 * auto-reconnect or be restored, then either stops the tunnel or leaves it up to keep traffic
 * blocked.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.PersistedVpnSession

object VpnRecoveryLimit {
    /**
     * Elvis binds tighter than ||, so a null appKillSwitch counts as true. systemLockdown being
     * true wins regardless.
     */
    fun preservesBlocking(
        appKillSwitch: Boolean?,
        systemLockdown: Boolean,
    ): Boolean = systemLockdown || appKillSwitch ?: true

    suspend fun finish(
        session: PersistedVpnSession,
        preserveBlocking: Boolean,
        publishTerminal: suspend (PersistedVpnSession) -> Unit,
        stopTunnel: suspend () -> Unit,
        onFailure: (Throwable) -> Unit = {},
    ) {
        // lastKnownState records which way the recovery ended: "recovery_blocked" when the tunnel
        // stays up, otherwise "disconnected".
        val terminal = session.copy(
            autoReconnectAllowed = false,
            restoreAfterProcessDeath = false,
            lastKnownState = if (preserveBlocking) "recovery_blocked" else "disconnected",
        )
        // Publishing runs through bestEffort with the caller's onFailure, and only afterwards is
        // the tunnel decision taken.
        VpnStopPreparation.bestEffort(onFailure = onFailure) {
            publishTerminal(terminal)
        }
        // Keep the tunnel up so traffic stays blocked
        if (!preserveBlocking) stopTunnel()
    }
}

/*
 * Builds the payload for restarting the VPN service after the process dies. It returns one only
 * when the persisted session passes every restore condition, and it turns the session's config
 * into sing-box JSON.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.VpnConnectionOwnership

object VpnServiceBootstrap {
    fun payloadForStickyRestart(session: PersistedVpnSession?): VpnServiceBootstrapPayload? {
        // Returns null both for a missing session and for one that fails the checks.
        val resolved = session?.takeIf(::canRestoreAfterProcessDeath) ?: return null
        return VpnServiceBootstrapPayload(
            serverName = resolved.serverName,
            nodeId = resolved.nodeId,
            configJson = SingboxConfigBuilder.build(resolved.config),
        )
    }

    /**
     * All six conditions must hold. A user stop, exhausted traffic or pending compensation each
     * blocks the restore.
     */
    private fun canRestoreAfterProcessDeath(session: PersistedVpnSession): Boolean =
        session.connectionOwnership == VpnConnectionOwnership.MANUAL_RUNTIME &&
            !session.userInitiatedDisconnect &&
            session.autoReconnectAllowed &&
            session.restoreAfterProcessDeath &&
            !session.trafficExhaustionDisconnect &&
            !session.pendingCompensation
}

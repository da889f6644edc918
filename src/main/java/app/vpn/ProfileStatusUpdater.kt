/*
 * Points the stored session at the given profile, writing its nodeId into both serverId and nodeId
 * and storing the whole profile as config; no stored session means no write.
 */
package app.vpn

import app.model.ConnectionOwnership
import app.model.VpnNodeConfig
import com.elteto.core.vpn.runtime.singbox.EltetoVpnService

suspend fun profileStatusUpdater(service: EltetoVpnService, profile: VpnNodeConfig) {
    val session = service.getRuntimeStore().loadSession() ?: return

    service
        .getRuntimeStore()
        .saveSession(
            session.copy(
                serverId = profile.nodeId,
                nodeId = profile.nodeId,
                serverName = profile.serverName,
                config = profile,
                ownershipTag = if (
                    session.connectionOwnership == ConnectionOwnership.AUTOMATIC_APPLICATION
                ) {
                    "free_shared"
                } else {
                    null
                }
            )
        )
}

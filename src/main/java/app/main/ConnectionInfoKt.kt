/*
 * Turns the VPN state and the stored session into what is shown about the current connection.
 * createVpnStatus reduces the state to a PrivacyCheckResult. buildConnectionInfo matches the
 * persisted session against the server list, then picks the display name, country, id and protocol
 * label. Connected data comes first, and the selected server is used when disconnected. Both
 * functions treat only a Connected state as connected.
 */
package app.main

import app.model.Connected
import app.model.GroupedServer
import app.model.PersistedVpnSession
import app.model.PrivacyCheckResult
import app.model.RouteHelper
import app.model.SpeedTestConnectionContext
import app.model.VpnState
import app.session2.SpeedTestConnectionSnapshot

internal fun createVpnStatus(vpnState: VpnState, shieldProtectionEnabled: Boolean): PrivacyCheckResult {
    val isConnected = vpnState is Connected
    // Attachments count as protected only while connected with shield protection on.
    val protectedAttachments = isConnected && shieldProtectionEnabled
    return PrivacyCheckResult(isConnected, protectedAttachments, isConnected)
}

internal fun buildConnectionInfo(
    servers: List<GroupedServer>,
    selectedServer: GroupedServer?,
    vpnState: VpnState,
    persistedSession: PersistedVpnSession?,
    preferredProtocol: String,
    networkTypeLabel: String,
): SpeedTestConnectionSnapshot {
    val isConnected = vpnState is Connected
    val connectedServer = if (isConnected && persistedSession != null) {
        // Match on server id first, then on any protocol whose nodeId equals the session's node;
        // the result is null if neither matches.
        servers.firstOrNull { server -> server.id == persistedSession.serverId }
            ?: servers.firstOrNull { server ->
                server.protocols.any { protocol ->
                    protocol.nodeId == persistedSession.nodeId
                }
            }
    } else {
        null
    }
    // Falls back to the name stored in the session when no listed server matches.
    val serverName = if (isConnected) connectedServer?.name ?: persistedSession?.serverName else null
    val serverCountry = if (isConnected) connectedServer?.country else null
    val protocol = if (isConnected && persistedSession != null) {
        // The protocol type name is lowercased and passed to RouteHelper.protocolLabel; the result
        // is null when the session has no config.
        persistedSession.config?.protocolType?.name?.lowercase()?.let(RouteHelper::protocolLabel)
    } else {
        null
    }
    val displayName = when {
        // A connected session with a blank name falls through to the selected server, then to
        // "Current Network".
        isConnected && !serverName.isNullOrBlank() -> serverName
        selectedServer != null -> selectedServer.name
        else -> "Current Network"
    }
    val displayCountry = when {
        isConnected && !serverCountry.isNullOrBlank() -> serverCountry
        !isConnected -> selectedServer?.country
        else -> connectedServer?.country
    }
    // The id follows the same split, with the session's serverId used when no listed server
    // matched.
    val displayId = if (isConnected) connectedServer?.id ?: persistedSession?.serverId else selectedServer?.id
    val testContext = SpeedTestConnectionContext(
        serverId = displayId,
        serverName = displayName,
        country = displayCountry,
        protocol = protocol,
        isConnected = isConnected,
        networkType = networkTypeLabel,
    )

    return SpeedTestConnectionSnapshot(
        testContext = testContext,
        connectedVpnServerName = serverName,
        connectedVpnServerCountry = serverCountry,
        connectedVpnProtocolLabel = protocol,
    )
}

package com.elteto.app

import com.elteto.core.data.SpeedTestStage
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.PrivacyCheckResult
import com.elteto.core.model.ProtocolType
import com.elteto.core.model.SpeedTestConnectionContext
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.brandedProtocolDisplayName
import java.util.Locale

/**
 * Exhaustive when with no else branch, so a new SpeedTestStage value fails to compile until it
 * gets a UI phase.
 */
internal fun SpeedTestStage.toUiPhase(): SpeedTestPhase =
    when (this) {
        SpeedTestStage.PREPARING -> SpeedTestPhase.PREPARING
        SpeedTestStage.PING -> SpeedTestPhase.PING
        SpeedTestStage.DOWNLOAD -> SpeedTestPhase.DOWNLOAD
        SpeedTestStage.UPLOAD -> SpeedTestPhase.UPLOAD
    }

private const val CURRENT_NETWORK_ROUTE_NAME = "Current Network"
private const val NETWORK_TYPE_UNKNOWN = "Unknown"

fun resolveSpeedTestConnectionSnapshot(
    servers: List<GroupedServer>,
    selectedServer: GroupedServer?,
    vpnState: VpnConnectionState,
    vpnSession: PersistedVpnSession?,
    preferredProtocol: String,
    networkTypeLabel: String,
): SpeedTestConnectionSnapshot {
    // Only Connected counts. Every other state leaves the display fields null and routes the
    // context through the selected server.
    val isConnected = vpnState is VpnConnectionState.Connected
    val connectedServer = if (isConnected) resolveConnectedServer(servers, vpnSession) else null
    // Prefers the matched server's name but falls back to the name stored in the session when the
    // server list has no match.
    val displayServerName = if (isConnected) connectedServer?.name ?: vpnSession?.serverName else null
    val displayServerCountry = if (isConnected) connectedServer?.country else null
    val displayProtocol = if (isConnected) vpnSession?.config?.protocolType?.toSpeedTestProtocolDisplayName() else null

    val context = SpeedTestConnectionContext(
        serverId = if (isConnected) connectedServer?.id ?: vpnSession?.serverId else selectedServer?.id,
        serverName = when {
            isConnected && !displayServerName.isNullOrBlank() -> displayServerName
            selectedServer != null -> selectedServer.name
            else -> CURRENT_NETWORK_ROUTE_NAME
        },
        serverCountry = when {
            isConnected && !displayServerCountry.isNullOrBlank() -> displayServerCountry
            // While disconnected the country comes from the selected server, which may be null
            // when nothing is selected.
            !isConnected -> selectedServer?.country
            else -> connectedServer?.country
        },
        protocolName = displayProtocol,
        isConnectedToVpn = isConnected,
        networkType = networkTypeLabel,
    )

    // The snapshot carries the raw connected-only values, so when disconnected its fields stay
    // null even though the context has a name.
    return SpeedTestConnectionSnapshot(
        context = context,
        serverName = displayServerName,
        serverCountry = displayServerCountry,
        protocolName = displayProtocol,
    )
}

/**
 * The second flag is true only when connected with DNS protection enabled. The other two simply
 * mirror the connection.
 */
fun buildPrivacyCheck(vpnState: VpnConnectionState, dnsProtectionEnabled: Boolean): PrivacyCheckResult {
    val connected = vpnState is VpnConnectionState.Connected
    return PrivacyCheckResult(
        connected,
        connected && dnsProtectionEnabled,
        connected,
    )
}

// Matches by server id first, then falls back to any server offering the session's node.
private fun resolveConnectedServer(
    servers: List<GroupedServer>,
    vpnSession: PersistedVpnSession?,
): GroupedServer? {
    if (vpnSession == null) return null
    return servers.firstOrNull { it.id == vpnSession.serverId }
        ?: servers.firstOrNull { server ->
            server.protocols.any { it.nodeId == vpnSession.nodeId }
        }
}

private fun ProtocolType.toSpeedTestProtocolDisplayName(): String {
    // Locale.ROOT keeps the id stable, since a Turkish default locale would lowercase "I" to a
    // dotless "ı".
    val protocolId = name.lowercase(Locale.ROOT)
    return brandedProtocolDisplayName(protocolId)
}

internal fun localizedSpeedTestError(appLanguage: AppLanguage): String {
    return appLocalizedString(
        language = appLanguage,
        english = "Speed test failed.",
        arabic = "فشل اختبار السرعة.",
        chinese = "测速失败。",
        persian = "تست سرعت ناموفق بود.",
        turkish = "Hız testi başarısız oldu.",
    )
}

internal fun localizedSpeedTestUnavailableMessage(appLanguage: AppLanguage): String {
    return appLocalizedString(
        language = appLanguage,
        english = "Speed test is currently unavailable.",
        arabic = "اختبار السرعة غير متاح حالياً.",
        chinese = "测速当前不可用。",
        persian = "تست سرعت فعلاً در دسترس نیست.",
        turkish = "Hız testi şu anda kullanılamıyor.",
    )
}

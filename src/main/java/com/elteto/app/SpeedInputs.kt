package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.SpeedTestResult
import com.elteto.core.model.VpnConnectionState

/**
 * Bundles server, VPN and preference state together.
 */
internal data class SpeedInputs(
    val servers: List<GroupedServer>,
    val selectedId: String?,
    val vpnState: VpnConnectionState,
    val vpnSession: PersistedVpnSession?,
    val history: List<SpeedTestResult>,
    val preferredProtocol: String,
    val dnsProtectionEnabled: Boolean,
    val speedTestEnabled: Boolean,
    val networkTypeLabel: String
)

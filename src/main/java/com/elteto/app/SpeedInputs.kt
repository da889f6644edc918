package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.SpeedTestResult
import com.elteto.core.model.VpnConnectionState

/**
 * File-private, so only code in this file can build it; bundles server, VPN and preference state
 * together.
 */
private data class SpeedInputs(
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

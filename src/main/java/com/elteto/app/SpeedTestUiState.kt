/*
 * Holds one immutable snapshot of the speed test screen: the VPN connection and server context,
 * the phase and live progress of a running test, the final metrics and past results, and the IP
 * and privacy lookups.
 */
package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.PrivacyCheckResult
import com.elteto.core.model.SpeedTestIpInfo
import com.elteto.core.model.SpeedTestResult
import com.elteto.core.model.VpnConnectionState

/**
 * Every field has a default, so SpeedTestUiState() is the starting state: disconnected, idle, no
 * result, zero metrics, DNS protection on and protocol "auto". As a data class, a change is made
 * with copy(), which keeps the other fields.
 */
data class SpeedTestUiState(
    val isAvailable: Boolean = false,
    val selectedServer: GroupedServer? = null,
    val currentState: VpnConnectionState = VpnConnectionState.Disconnected,
    val currentSession: PersistedVpnSession? = null,
    val preferredProtocol: String = "auto",
    val dnsProtectionEnabled: Boolean = true,
    val history: List<SpeedTestResult> = emptyList(),
    val latest: SpeedTestResult? = null,
    val isRunning: Boolean = false,
    val phase: SpeedTestPhase = SpeedTestPhase.IDLE,
    val currentSpeedMbps: Double = 0.0,
    val progressFraction: Float = 0f,
    val errorMessage: String? = null,
    val downloadMbps: Double = 0.0,
    val uploadMbps: Double = 0.0,
    val latencyMs: Double = 0.0,
    val jitterMs: Double = 0.0,
    val packetLossPercent: Double = 0.0,
    val qualityScore: Int = 0,
    val networkTypeLabel: String = "Unknown",
    val ipInfo: SpeedTestIpInfo? = null,
    val ipLoading: Boolean = false,
    val privacyCheck: PrivacyCheckResult? = null,
    val connectedServerName: String? = null,
    val connectedServerCountry: String? = null,
    val activeProtocolDisplayName: String? = null,
)

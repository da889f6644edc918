/*
 * Holds one immutable snapshot of the speed test screen. It combines the connection context
 * (server, VPN state, session, protocol, DNS protection) with test progress, measured results, IP
 * details and the privacy check.
 */
package app.session2

/**
 * As a data class, updates are made with `copy`, and equality compares every field. Units follow
 * the names: Mbps for speeds, ms for latency and jitter, percent for packet loss.
 */
data class SpeedTestUiState(
    val isAvailable         : Boolean,
    val selectedServer      : app.model.GroupedServer?,
    val currentState        : app.model.VpnState,
    val currentSession      : app.model.PersistedVpnSession?,
    val preferredProtocol   : String,
    val dnsProtectionEnabled: Boolean,
    val history             : List<app.model.SpeedTestResult>,
    val latest              : app.model.SpeedTestResult?,
    val isRunning           : Boolean,
    val phase               : SpeedTestPhase,
    val currentSpeedMbps    : Double,
    val progressFraction    : Float,
    val errorMessage        : String?,
    val downloadMbps        : Double,
    val uploadMbps          : Double,
    val latencyMs           : Double,
    val jitterMs            : Double,
    val packetLossPercent   : Double,
    val qualityScore        : Int,
    val networkTypeLabel    : String,
    val ipInfo              : app.model.SpeedTestIpInfo?,
    val ipLoading           : Boolean,
    val privacyCheck        : app.model.PrivacyCheckResult?,
    val connectedServerName   : String?,
    val connectedServerCountry: String?,
    val activeProtocolDisplayName: String?,
)

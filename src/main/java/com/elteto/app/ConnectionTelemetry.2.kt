package com.elteto.app

import com.elteto.core.model.GroupedServer

/**
 * Maps a failure reason to a (stage, code) telemetry pair. A null reason is reported the same as
 * Unknown: tunnel/other.
 */
fun connectFailureTelemetry(reason: ConnectionFailureReason?): ConnectFailureTelemetry = when (reason) {
    ConnectionFailureReason.ServerConfigTimeout,
    ConnectionFailureReason.ServerConfigUnavailable -> ConnectFailureTelemetry("config", "config_net")

    ConnectionFailureReason.NodeUnavailable -> ConnectFailureTelemetry("config", "config_404")
    ConnectionFailureReason.HigherPlanRequired -> ConnectFailureTelemetry("config", "config_403")
    ConnectionFailureReason.ServerConfigIncomplete,
    ConnectionFailureReason.ServerConfigFailed -> ConnectFailureTelemetry("config", "other")

    ConnectionFailureReason.TrafficExceeded -> ConnectFailureTelemetry("config", "traffic_exceeded")
    ConnectionFailureReason.DeviceLimitExceeded -> ConnectFailureTelemetry("config", "device_limit")

    ConnectionFailureReason.VpnPermissionRequired -> ConnectFailureTelemetry("tunnel", "vpn_permission_denied")
    // An unreachable tunnel is counted under the probe stage, not the tunnel stage.
    ConnectionFailureReason.TunnelUnreachable -> ConnectFailureTelemetry("probe", "probe_fail")
    ConnectionFailureReason.TunnelConfigurationFailed,
    ConnectionFailureReason.TunnelTransientFailed -> ConnectFailureTelemetry("tunnel", "tunnel_start_fail")
    ConnectionFailureReason.Unknown,
    null -> ConnectFailureTelemetry("tunnel", "other")
}

/**
 * 埋点：node_type。
 * 优先用服务端 display.category（合法 slug 为 a-z_1-32，直接用）；
 * 否则退化为 tier 二值（>0=vip，否则 free）。
 */
fun GroupedServer.telemetryNodeType(): String {
    // Trimmed and lowercased before the slug check, so " Gaming " reports as "gaming". Digits,
    // hyphens or more than 32 characters fall back to the tier.
    display?.category?.trim()?.lowercase()?.let { cat ->
        if (cat.matches(Regex("[a-z_]{1,32}"))) return cat
    }
    return if (tier > 0) "vip" else "free"
}

/**
 * 埋点：country_code。
 * 优先 display.location.countryCode，退化到顶层 country。
 * 只取 2 字母大写 code，不透传原始城市/自由文本。拿不到→null。
 */
fun GroupedServer.telemetryCountryCode(): String? {
    // Order matters: the location code wins, and a missing or invalid one falls through to the
    // top-level country.
    val candidates = listOf(display?.location?.countryCode, country)
    for (c in candidates) {
        val code = c?.trim()?.uppercase() ?: continue
        // For example " us " becomes "US", while "USA" or "U1" are rejected.
        if (code.length == 2 && code.all { it in 'A'..'Z' }) return code
    }
    return null
}

/*
 * Reports one connect attempt's telemetry: begin opens it with its start time, mode and node type,
 * and the first of succeed, fail or cancel closes it with a duration bucket and the network type.
 * A close without an open attempt does nothing, so a second outcome for the same attempt is
 * dropped. connectFailureTelemetry maps each failure reason to a stage and error code, and two
 * GroupedServer extensions derive the node type and country code sent with the events.
 */
package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.network.RecentApiRequests

internal class ConnectionTelemetry(
    private val nowMillis: () -> Long,
    private val networkTypeLabel: () -> String,
    private val track: (String, Map<String, Any?>) -> Unit = EltetoTelemetry::track,
    private val trackSuccess: (Map<String, Any?>) -> Unit = EltetoTelemetry::trackConnectSuccess,
) {
    /**
     * Non-null only while an attempt is open; succeed and finishFailure null it, so each attempt
     * is closed once.
     */
    private var startedAtMillis: Long? = null
    private var mode: String = "manual"
    private var nodeType: String? = null

    /**
     * A second begin replaces an attempt still open without closing it.
     */
    fun begin(mode: String, selectedServer: GroupedServer?) {
        startedAtMillis = nowMillis()
        this.mode = mode
        // The node type of the server chosen at the start, used when the outcome names no server.
        nodeType = selectedServer?.telemetryNodeType()
        track(
            "connect_start",
            mapOf("mode" to mode, "node_type" to nodeType),
        )
    }

    fun succeed(activeServer: GroupedServer?) {
        // No open attempt: nothing is sent.
        val started = startedAtMillis ?: return
        startedAtMillis = null
        trackSuccess(
            mapOf(
                "mode" to mode,
                "node_type" to (activeServer?.telemetryNodeType() ?: nodeType),
                "ms_b" to TelemetryPolicy.durationBucket(nowMillis() - started),
                "attempt" to 1,
                "net" to TelemetryPolicy.networkType(networkTypeLabel()),
                "node_cc" to activeServer?.telemetryCountryCode(),
            ),
        )
    }

    fun fail(reason: ConnectionFailureReason?) {
        // A null reason maps to the tunnel stage with error "other".
        finishFailure(connectFailureTelemetry(reason))
    }

    fun cancel() {
        // A user cancel is sent as a tunnel-stage failure.
        finishFailure(ConnectFailureTelemetry(stage = "tunnel", err = "user_cancel"))
    }

    private fun finishFailure(failure: ConnectFailureTelemetry) {
        val started = startedAtMillis ?: return
        startedAtMillis = null
        // The last recent backend request that did not return a success status.
        val backendRid =
            if (failure.stage == "config" || failure.stage == "report") {
                // The last recent request whose status is outside 200 to 299.
                RecentApiRequests.snapshot()
                    .lastOrNull { it.status !in 200..299 }?.rid
            } else {
                null
            }
        track(
            "connect_failed",
            mapOf(
                "stage" to failure.stage,
                "err" to failure.err,
                "ms_b" to TelemetryPolicy.durationBucket(nowMillis() - started),
                "mode" to mode,
                "node_type" to nodeType,
                "attempt" to 1,
                "net" to TelemetryPolicy.networkType(networkTypeLabel()),
                "rid" to backendRid,
            ),
        )
    }
}

/**
 * For example NodeUnavailable gives ("config", "config_404") and TunnelUnreachable gives ("probe",
 * "probe_fail").
 */
internal fun connectFailureTelemetry(reason: ConnectionFailureReason?): ConnectFailureTelemetry = when (reason) {
    ConnectionFailureReason.ServerConfigTimeout,
    ConnectionFailureReason.ServerConfigUnavailable -> ConnectFailureTelemetry("config", "config_net")

    ConnectionFailureReason.NodeUnavailable -> ConnectFailureTelemetry("config", "config_404")
    ConnectionFailureReason.HigherPlanRequired -> ConnectFailureTelemetry("config", "config_403")
    ConnectionFailureReason.ServerConfigIncomplete,
    ConnectionFailureReason.ServerConfigFailed -> ConnectFailureTelemetry("config", "other")

    ConnectionFailureReason.TrafficExceeded -> ConnectFailureTelemetry("config", "traffic_exceeded")
    ConnectionFailureReason.DeviceLimitExceeded -> ConnectFailureTelemetry("config", "device_limit")

    ConnectionFailureReason.VpnPermissionRequired -> ConnectFailureTelemetry("tunnel", "vpn_permission_denied")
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
    // For example " Gaming " becomes "gaming" and is sent as is, while "vip-2" fails the pattern
    // and falls back to the tier.
    display?.category?.trim()?.lowercase()?.let { cat ->
        if (cat.matches(Regex("[a-z_]{1,32}"))) return cat
    }
    // A tier above 0 gives "vip", and 0 or below gives "free".
    return if (tier > 0) "vip" else "free"
}

/**
 * 埋点：country_code。
 * 优先 display.location.countryCode，退化到顶层 country。
 * 只取 2 字母大写 code，不透传原始城市/自由文本。拿不到→null。
 */
fun GroupedServer.telemetryCountryCode(): String? {
    // The location code is tried before the top-level country.
    val candidates = listOf(display?.location?.countryCode, country)
    for (c in candidates) {
        val code = c?.trim()?.uppercase() ?: continue
        // For example " us " becomes "US" and is returned, while "USA" or "U1" is skipped.
        if (code.length == 2 && code.all { it in 'A'..'Z' }) return code
    }
    return null
}

package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.network.RecentApiRequests

class ConnectionTelemetry(
    private val nowMillis: () -> Long,
    private val networkTypeLabel: () -> String,
    private val track: (String, Map<String, Any?>) -> Unit = EltetoTelemetry::track,
    private val trackSuccess: (Map<String, Any?>) -> Unit = EltetoTelemetry::trackConnectSuccess,
) {
    /**
     * Null when no attempt is open. succeed, fail and cancel do nothing unless begin ran first, so
     * each begin reports at most one outcome.
     */
    private var startedAtMillis: Long? = null
    private var mode: String = "manual"
    private var nodeType: String? = null

    fun begin(mode: String, selectedServer: GroupedServer?) {
        startedAtMillis = nowMillis()
        this.mode = mode
        nodeType = selectedServer?.let(::telemetryNodeType)
        track(
            "connect_start",
            mapOf("mode" to mode, "node_type" to nodeType),
        )
    }

    fun succeed(activeServer: GroupedServer?) {
        val started = startedAtMillis ?: return
        startedAtMillis = null
        trackSuccess(
            mapOf(
                "mode" to mode,
                "node_type" to (activeServer?.let(::telemetryNodeType) ?: nodeType),
                "ms_b" to TelemetryPolicy.durationBucket(nowMillis() - started),
                "attempt" to 1,
                "net" to TelemetryPolicy.networkType(networkTypeLabel()),
                "node_cc" to activeServer?.telemetryCountryCode(),
            ),
        )
    }

    fun fail(reason: ConnectionFailureReason?) {
        finishFailure(connectFailureTelemetry(reason))
    }

    fun cancel() {
        finishFailure(ConnectFailureTelemetry(stage = "tunnel", err = "user_cancel"))
    }

    private fun finishFailure(failure: ConnectFailureTelemetry) {
        val started = startedAtMillis ?: return
        startedAtMillis = null
        // The last recent backend request that did not return a success status.
        val backendRid =
            if (failure.stage == "config" || failure.stage == "report") {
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

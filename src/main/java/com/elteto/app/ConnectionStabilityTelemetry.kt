/*
 * Builds stall-detected, recovered and recovery-failed events and a network-change event from
 * their arguments, clamping every duration at zero. Each event goes through emit, which writes one
 * log line with the non-null properties and then hands the full map to the tracker. The only state
 * is the last network type, which makes onNetworkLabel report transitions rather than every label.
 */
package com.elteto.app

import com.elteto.core.model.DisconnectNetworkType
import com.elteto.core.model.DisconnectReason

/**
 * Connection-stability telemetry. Emits stall, recovery and network-change
 * events to the tracker and writes each one to the diagnostic log.
 */
class ConnectionStabilityTelemetry(
    private val track: (eventType: String, properties: Map<String, Any?>) -> Unit,
    private val diagnosticLog: (message: String) -> Unit,
) {
    /**
     * Null until the first label, so that label sets a baseline without an event.
     */
    private var lastNetworkType: DisconnectNetworkType? = null

    /**
     * Negative times since connect are sent as 0.
     */
    fun stallDetected(
        connId: String?,
        networkType: DisconnectNetworkType,
        manualMode: Boolean,
        sinceConnectSeconds: Long,
    ) {
        emit(
            "connection_stall_detected",
            mapOf(
                "conn_id" to connId,
                "network_type" to networkType.wireValue,
                "mode" to if (manualMode) "manual" else "auto",
                "since_connect_s" to sinceConnectSeconds.coerceAtLeast(0L),
            ),
        )
    }

    /**
     * The method names how recovery happened, such as same_tunnel or auto_switch.
     */
    fun recovered(connId: String?, recoveryMillis: Long, method: String) {
        emit(
            "connection_recovered",
            mapOf(
                "conn_id" to connId,
                "recovery_ms" to recoveryMillis.coerceAtLeast(0L),
                "method" to method,
            ),
        )
    }

    /**
     * The reason goes out as its wire value.
     */
    fun recoveryFailed(connId: String?, elapsedMillis: Long, reason: DisconnectReason) {
        emit(
            "connection_recovery_failed",
            mapOf(
                "conn_id" to connId,
                "elapsed_ms" to elapsedMillis.coerceAtLeast(0L),
                "disconnect_reason" to reason.wireValue,
            ),
        )
    }

    /** Records a device-network change for the stream (e.g. WiFi -> Cellular). */
    fun onNetworkLabel(label: String, connected: Boolean) {
        // For example WiFi then Cellular emits one network_changed event, while WiFi then WiFi
        // emits nothing.
        val networkType = DisconnectNetworkType.fromNetworkLabel(label)
        val previous = lastNetworkType
        lastNetworkType = networkType
        // The new type is stored before the test, so the next call compares against it.
        if (previous != null && previous != networkType) {
            emit(
                "network_changed",
                mapOf(
                    "from" to previous.wireValue,
                    "to" to networkType.wireValue,
                    "connected" to connected,
                ),
            )
        }
    }

    /**
     * The log line drops null properties while the tracker gets the map unchanged, so a null
     * conn_id is logged as absent but still sent.
     */
    private fun emit(eventType: String, properties: Map<String, Any?>) {
        diagnosticLog(
            "stability_event $eventType " +
                properties.filterValues { it != null }.entries.joinToString(" ") {
                    "${it.key}=${it.value}"
                },
        )
        track(eventType, properties)
    }

    /**
     * Method values used by the coordinator's recovery events.
     */
    companion object {
        const val METHOD_SAME_TUNNEL = "same_tunnel"
        const val METHOD_AUTO_SWITCH = "auto_switch"
    }
}

/*
 * Declares the reporting contract for connection sessions. Connect and disconnect reports must be
 * implemented and return summaries, while ownership, node probe and observation calls have default
 * bodies that implementations may override. Nothing here holds shared state or fixes an order of
 * calls.
 */
package com.elteto.core.data

import com.elteto.core.model.ConnectReportSummary
import com.elteto.core.model.DisconnectNetworkType
import com.elteto.core.model.DisconnectReason
import com.elteto.core.model.DisconnectReportSummary
import com.elteto.core.model.SharedNodeFailureStage
import com.elteto.core.model.SharedNodeProbeResult
import com.elteto.core.model.SharedNodeQualityProbe

interface ConnectionRepository {
    /**
     * Defaults to false for every device unless an implementation overrides it.
     */
    fun ownershipInEffect(deviceId: String): Boolean = false

    suspend fun reportConnect(
        nodeId: String,
        deviceId: String,
        appVersion: String,
        deviceName: String,
        requestId: String? = null,
    ): ConnectReportSummary

    suspend fun reportDisconnect(
        nodeId: String,
        connectionId: String?,
        deviceId: String,
        disconnectEventId: String,
        bytesSent: Long,
        bytesReceived: Long,
        durationSeconds: Int,
        requestId: String? = null,
        disconnectReason: DisconnectReason,
        networkType: DisconnectNetworkType,
        probeSuccessCount: Int? = null,
    ): DisconnectReportSummary

    suspend fun reportNodeProbe(
        probe: SharedNodeQualityProbe,
        deviceId: String,
        latencyMillis: Int?,
    ): SharedNodeProbeResult {
        // Without an override, every call throws IllegalStateException, so callers should only use
        // it with an implementation that supplies one.
        error("Node quality probe is not implemented.")
    }

    /**
     * Without an override, this does nothing and returns false.
     */
    suspend fun reportNodeObservation(
        eventId: String,
        probe: SharedNodeQualityProbe,
        deviceId: String,
        failureStage: SharedNodeFailureStage,
    ): Boolean = false
}

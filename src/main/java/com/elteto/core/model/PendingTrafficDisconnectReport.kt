/*
 * Serializable record of one connection's traffic totals, queued for later reporting. Defaults
 * stamp a fresh event id and the queue time at construction, and the getters turn stored wire
 * strings back into enums with fallbacks.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PendingTrafficDisconnectReport(
    val nodeId: String,
    val connectionId: String? = null,
    val disconnectEventId: String = generateDisconnectEventId(),
    val bytesSent: Long,
    val bytesReceived: Long,
    val durationSeconds: Int,
    val queuedAtEpochMillis: Long = System.currentTimeMillis(),
    val requestId: String? = null,
    val disconnectReason: String? = null,
    val probeSuccessCount: Int? = null,
    val countsTowardFreeQuota: Boolean = true,
    val awaitingTunnelStop: Boolean = false,
    val networkType: String? = null,
) {
    /**
     * Recomputed on each read from both counters; for example, 1200 sent plus 800 received gives
     * 2000.
     */
    val totalBytes: Long
        get() = bytesSent + bytesReceived

    /**
     * A null or unrecognised stored reason falls back to OTHER, so callers get a non-null value.
     */
    val reportedDisconnectReason: DisconnectReason
        get() = DisconnectReason.fromWireValue(disconnectReason) ?: DisconnectReason.OTHER

    /**
     * Returns the persisted network family when present, otherwise the value
     * supplied by [current].
     */
    fun reportedNetworkType(current: () -> DisconnectNetworkType): DisconnectNetworkType =
        DisconnectNetworkType.fromWireValue(networkType) ?: current()
}

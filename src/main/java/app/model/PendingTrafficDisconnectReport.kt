/*
 * Records one connection's traffic totals and context for later reporting, stored as serializable
 * strings and counts. When no event id or queue time is given, construction fills in a fresh
 * random UUID and the current clock time. The two methods turn the stored strings into enums on
 * demand.
 */
package app.model

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class PendingTrafficDisconnectReport(
    val nodeId: String,
    val connectionId: String? = null,
    val disconnectEventId: String = UUID.randomUUID().toString(),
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
     * Uses the caller's fallback only when ConnectionType.fromValue gives null for the stored
     * string.
     */
    fun resolveNetworkType(fallback: () -> ConnectionType): ConnectionType =
        ConnectionType.fromValue(networkType) ?: fallback()

    /**
     * A null result from ConnectSource.fromValue is reported as OTHER.
     */
    fun parseDisconnectReason(): ConnectSource =
        ConnectSource.fromValue(disconnectReason)
            ?: ConnectSource.OTHER
}

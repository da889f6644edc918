/*
 * Serializable traffic snapshot holding byte rates and totals, connection counts and an update
 * time; every field has a default, so absent fields decode to zero or null.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class VpnTrafficSnapshot(
    val uplinkBytesPerSecond: Long = 0,
    val downlinkBytesPerSecond: Long = 0,
    val totalBytesSent: Long = 0,
    val totalBytesReceived: Long = 0,
    val activeConnectionsIn: Int = 0,
    val activeConnectionsOut: Int = 0,
    val updatedAtEpochMillis: Long = 0L,
    val proxyTraffic: ProxyTrafficCounters? = null
)

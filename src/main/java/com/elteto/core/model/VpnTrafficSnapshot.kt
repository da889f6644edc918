/*
 * Holds one serializable reading of VPN traffic rates, running byte totals and connection counts;
 * every field defaults to zero, except proxyTraffic, which defaults to null.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * When decoding with kotlinx.serialization, fields missing from the input take these defaults.
 */
@Serializable
data class VpnTrafficSnapshot(
    val uplinkBytesPerSecond: Long = 0,
    val downlinkBytesPerSecond: Long = 0,
    val totalBytesSent: Long = 0,
    val totalBytesReceived: Long = 0,
    val activeConnectionsIn: Int = 0,
    val activeConnectionsOut: Int = 0,
    val updatedAtEpochMillis: Long = 0,
    val proxyTraffic: ProxyTrafficCounters? = null
)

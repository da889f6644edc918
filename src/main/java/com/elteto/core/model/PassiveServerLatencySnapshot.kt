/*
 * Serializable record of one server's measured latency, with host, port and epoch-millisecond
 * timestamp.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PassiveServerLatencySnapshot(
    val serverId: String,
    val host: String,
    val port: Int,
    val latencyMs: Int,
    val measuredAtEpochMillis: Long,
)

/*
 * Pairs a node id with a latency in milliseconds; both keys are required when decoding.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServerLatencyReportDto(
    @SerialName("node_id")
    val nodeId: String,
    @SerialName("latency_ms")
    val latencyMs: Int
)

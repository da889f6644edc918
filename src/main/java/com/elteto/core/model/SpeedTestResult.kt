/*
 * Holds one speed test measurement as an immutable, serializable record: latency, jitter, loss,
 * throughput, score, timestamp and the connection context.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults can be absent from serialized input and still decode.
 */
@Serializable
data class SpeedTestResult(
    val id: String,
    val serverId: String?,
    val serverName: String,
    val serverCountry: String? = null,
    val latencyMs: Int,
    val jitterMs: Int,
    val packetLossPercent: Int = 0,
    val downloadMbps: Double,
    val uploadMbps: Double,
    val qualityScore: Int,
    val testedAtEpochMillis: Long,
    val vpnConnected: Boolean,
    val contextLabel: String = "Direct",
    val protocolDisplayName: String? = null,
    val networkTypeLabel: String? = null
)

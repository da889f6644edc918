/*
 * Holds a probe request body that kotlinx.serialization writes as JSON, mapping camelCase
 * properties to snake_case keys.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Optional deviceId and latencyMillis default to null when omitted.
 */
@Serializable
data class SharedNodeProbeRequest(
    val token: String,
    @SerialName("connection_id") val connectionId: String,
    @SerialName("node_id") val nodeId: String,
    @SerialName("config_fingerprint") val configFingerprint: String,
    @SerialName("device_id") val deviceId: String? = null,
    @SerialName("latency_ms") val latencyMillis: Int? = null,
)

/*
 * Probe request body with four required identifiers; device id and latency are optional and null
 * by default.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SharedNodeProbeRequest(
    val token: String,
    val connectionId: String,
    val nodeId: String,
    val configFingerprint: String,
    val deviceId: String? = null,
    val latencyMillis: Int? = null,
)

/*
 * Holds the payload for one disconnect report; kotlinx.serialization writes each property under
 * its @SerialName key, so bytesReceived becomes bytes_recv.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The three nullable fields default to null, so callers may leave them out; every other field must
 * be passed on construction.
 */
@Serializable
data class DisconnectRequest(
    @SerialName("node_id") val nodeId: String,
    @SerialName("connection_id") val connectionId: String? = null,
    @SerialName("device_id") val deviceId: String,
    @SerialName("disconnect_event_id") val disconnectEventId: String,
    @SerialName("bytes_sent") val bytesSent: Long,
    @SerialName("bytes_recv") val bytesReceived: Long,
    @SerialName("duration") val duration: Int,
    @SerialName("request_id") val requestId: String? = null,
    @SerialName("disconnect_reason") val disconnectReason: String,
    @SerialName("network_type") val networkType: String,
    @SerialName("probe_success_count") val probeSuccessCount: Int? = null,
)

/*
 * Disconnect report. Fields with no default must be present when decoding, while connectionId,
 * requestId and probeSuccessCount default to null.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class DisconnectRequest(
    val nodeId: String,
    val connectionId: String? = null,
    val deviceId: String,
    val disconnectEventId: String,
    val bytesSent: Long,
    val bytesReceived: Long,
    val duration: Int,
    val requestId: String? = null,
    val disconnectReason: String,
    val networkType: String,
    val probeSuccessCount: Int? = null,
)

/*
 * Request body for a connect call: only nodeId and appVersion must be given, the other fields fall
 * back to their defaults, and JSON keys follow the SerialName annotations.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConnectRequest(
    @SerialName("node_id") val nodeId: String,
    @SerialName("device_id") val deviceId: String? = null,
    val product: String = "acme",
    val platform: String = "android",
    @SerialName("app_version") val appVersion: String,
    @SerialName("device_name") val deviceName: String? = null,
    @SerialName("request_id") val requestId: String? = null
)

/*
 * Push registration payload whose nine fields all lack defaults. Every key, including the
 * capabilities string list, must be present when decoding and is always written when encoding.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class PushRegisterRequest(
    @SerialName(value = "token")
    val token: String, 
    @SerialName(value = "platform")
    val platform: String, 
    @SerialName(value = "device_id")
    val deviceId: String, 
    @SerialName(value = "push_enabled")
    val pushEnabled: Boolean, 
    @SerialName(value = "app_version")
    val appVersion: String, 
    @SerialName(value = "app_build")
    val appBuild: Int, 
    @SerialName(value = "locale")
    val locale: String, 
    @SerialName(value = "authorization_status")
    val authorizationStatus: String, 
    @SerialName(value = "capabilities")
    val capabilities: List<String>
)

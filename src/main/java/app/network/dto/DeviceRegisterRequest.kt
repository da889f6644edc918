/*
 * device_id and app_version are required; product and platform default to fixed strings and
 * device_model and os_version to null, and a format that skips defaults omits unchanged ones.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class DeviceRegisterRequest(
    @SerialName(value = "device_id")
    val deviceId: String, 
    @SerialName(value = "product")
    val product: String = "elteto", 
    @SerialName(value = "platform")
    val platform: String = "android", 
    @SerialName(value = "app_version")
    val appVersion: String, 
    @SerialName(value = "device_model")
    val deviceModel: String? = null, 
    @SerialName(value = "os_version")
    val osVersion: String? = null
)

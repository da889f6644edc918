package app.network.dto

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults are left out of output unless the format encodes defaults, but app_version
 * is always written.
 */
@Serializable
data class EmailCodeVerifyRequest(
    val email: String,
    val code: String,
    val product: String = "elteto",
    val platform: String = "android",
    // Has a default, but must still be present when decoding.
    @Required @SerialName("app_version") val appVersion: String = "2.2.12",
    @SerialName("device_id") val deviceId: String? = null,
)

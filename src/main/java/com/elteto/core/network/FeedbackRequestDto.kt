/*
 * Feedback payload where type, subject and message are required strings, and platform, app_version
 * and device_info are optional and default to null when absent.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class FeedbackRequestDto(
    @SerialName(value = "type")
    val type: String, 
    @SerialName(value = "subject")
    val subject: String, 
    @SerialName(value = "message")
    val message: String, 
    @SerialName(value = "platform")
    val platform: String? = null, 
    @SerialName(value = "app_version")
    val appVersion: String? = null, 
    @SerialName(value = "device_info")
    val deviceInfo: String? = null
)

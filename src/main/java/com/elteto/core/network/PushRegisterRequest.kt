/*
 * Serializable request body describing a push token registration: token, platform, device, app
 * version and build, locale, authorization status and capability list.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The appBuild property is written under the JSON key build, not app_build.
 */
@Serializable
data class PushRegisterRequest(
    val token: String,
    val platform: String,
    @SerialName("device_id") val deviceId: String,
    @SerialName("push_enabled") val pushEnabled: Boolean,
    @SerialName("app_version") val appVersion: String,
    @SerialName("build") val appBuild: Int,
    val locale: String,
    @SerialName("authorization_status") val authorizationStatus: String,
    val capabilities: List<String>
)

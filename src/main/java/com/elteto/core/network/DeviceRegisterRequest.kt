package com.elteto.core.network

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// product and platform are always written, even when they hold their defaults
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class DeviceRegisterRequest(
    @SerialName("device_id") val deviceId: String,
    @EncodeDefault val product: String = "elteto",
    @EncodeDefault val platform: String = "android",
    @SerialName("app_version") val appVersion: String,
    @SerialName("device_model") val deviceModel: String? = null,
    @SerialName("os_version") val osVersion: String? = null,
)

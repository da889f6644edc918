/*
 * Kotlinx-serializable request body whose snake_case JSON keys come from @SerialName, carrying a
 * required node and app version plus optional device details.
 */
package com.elteto.core.network

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault is experimental, hence the opt-in; it keeps product and platform in the output
 * even at their defaults, which a Json config with encodeDefaults off would otherwise drop.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ConnectRequest(
    @SerialName("node_id") val nodeId: String,
    @SerialName("device_id") val deviceId: String? = null,
    @EncodeDefault val product: String = "elteto",
    @EncodeDefault val platform: String = "android",
    @SerialName("app_version") val appVersion: String,
    @SerialName("device_name") val deviceName: String? = null,
    @SerialName("request_id") val requestId: String? = null,
)

/*
 * Request body for checking an emailed code. Product and platform carry fixed defaults, while the
 * caller must supply appVersion and may leave deviceId null.
 */
package com.elteto.core.network

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The opt-in is needed because EncodeDefault is an experimental serialization API.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class EmailCodeVerifyRequest(
    val email: String,
    val code: String,
    // Always sent, even when left at the default value
    @EncodeDefault
    val product: String = "elteto",
    @EncodeDefault
    val platform: String = "android",
    @SerialName("app_version")
    val appVersion: String,
    @SerialName("device_id")
    val deviceId: String? = null
)

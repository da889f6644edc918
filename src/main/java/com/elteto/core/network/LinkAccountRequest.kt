/*
 * Serializable body for linking an account by email and code, which also carries product, platform
 * and app version.
 */
package com.elteto.core.network

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault keeps the default product and platform in the encoded output even when the format
 * drops default values.
 */
@Serializable
data class LinkAccountRequest(
    val email: String,
    val code: String,
    @EncodeDefault val product: String = "elteto",
    @EncodeDefault val platform: String = "android",
    @SerialName("app_version") val appVersion: String,
)

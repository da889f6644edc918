/*
 * Serializable request body whose purpose and platform are written even when left at their
 * defaults.
 */
package com.elteto.core.network

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmailCodeSendRequest(
    val email: String,
    @EncodeDefault
    val purpose: String = "login",
    @EncodeDefault
    val platform: String = "android",
    @SerialName("device_id")
    val deviceId: String
)

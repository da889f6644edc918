/*
 * Serializable device entry in which id, name and platform are required. The model, OS version,
 * last-seen time, current-device flag and status are optional and default to null.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ManagedDeviceDto(
    val id: String,
    val name: String,
    val platform: String,
    @SerialName("device_model") val deviceModel: String? = null,
    @SerialName("os_version") val osVersion: String? = null,
    @SerialName("last_seen") val lastSeen: String? = null,
    @SerialName("is_current") val isCurrent: Boolean? = null,
    val status: String? = null,
)

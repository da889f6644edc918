/*
 * Holds a decoded device list with its count and limit; an absent key falls back to an empty list
 * or zero.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceListResponseDto(
    val devices: List<ManagedDeviceDto> = emptyList(),
    @SerialName("device_count") val deviceCount: Int = 0,
    @SerialName("device_limit") val deviceLimit: Int = 0,
)

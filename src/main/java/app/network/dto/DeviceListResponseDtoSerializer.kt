/*
 * Decodes a device list response, where missing keys fall back to an empty list and zero counts,
 * not null.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceListResponseDto2(
    val devices: List<DeviceDto> = emptyList(),
    @SerialName("device_count") val deviceCount: Int = 0,
    @SerialName("device_limit") val deviceLimit: Int = 0,
)

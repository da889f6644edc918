/*
 * Holds a device list with its count and limit. Missing keys give an empty list and zeros.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeviceListResponseDto(
    val devices: List<DeviceDto> = emptyList(),
    val deviceCount: Int = 0,
    val deviceLimit: Int = 0
)

package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys fall back to an empty list and zero counts.
 */
@Serializable
data class DeviceListResponseDto(
    val devices: List<DeviceDto> = emptyList(),
    @SerialName("device_count") val deviceCount: Int = 0,
    @SerialName("device_limit") val deviceLimit: Int = 0
)

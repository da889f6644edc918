/*
 * Holds the connect reply; every field defaults to null, so missing JSON keys decode without
 * error, and three take snake_case names.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConnectResponseDto(
    val status: String? = null,
    val message: String? = null,
    @SerialName("connection_id") val connectionId: String? = null,
    @SerialName("quality_probe") val qualityProbe: SharedNodeQualityProbeDto? = null,
    @SerialName("boost_lease") val boostLease: BoostLeaseDto? = null
)

/*
 * Holds a connection verification request for kotlinx.serialization, mapping four camelCase
 * properties to snake_case JSON keys.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so JSON lacking any key still decodes.
 */
@Serializable
data class GrowthConnectionVerificationRequestDto(
    val token: String? = null,
    @SerialName("connection_id")
    val connectionId: String? = null,
    @SerialName("node_id")
    val nodeId: String? = null,
    @SerialName("device_id")
    val deviceId: String? = null,
    @SerialName("https_success_count")
    val httpsSuccessCount: Int? = null,
    val verified: Boolean? = null
)

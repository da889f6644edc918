/*
 * Serializable request body that pairs a grant and a node with a connection generation number,
 * sent under snake_case JSON keys.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoostActivateRequestDto(
    @SerialName("grant_id")
    val grantId: String,
    @SerialName("node_id")
    val nodeId: String,
    @SerialName("connection_generation")
    val connectionGeneration: Long,
)

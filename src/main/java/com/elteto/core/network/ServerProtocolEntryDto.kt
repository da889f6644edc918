/*
 * Serializable protocol entry; JSON key node_id maps to nodeId, and nodeId and config default to
 * null when absent.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServerProtocolEntryDto(
    val protocol: String,
    @SerialName("node_id")
    val nodeId: String? = null,
    val port: Int,
    val status: String,
    val config: ServerConfigDto? = null,
)

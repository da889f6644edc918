/*
 * Describes one server to ping: its node ID (JSON key node_id), host and port.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any of the three keys is missing.
 */
@Serializable
data class ServerPingTargetDto(
    @SerialName("node_id")
    val nodeId: String,
    val host: String,
    val port: Int
)

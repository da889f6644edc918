/*
 * Serializable server endpoint within a boost activation; every field may be absent and defaults
 * to null.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoostActivationServerDto(
    @SerialName("node_id") val nodeId: String? = null,
    val host: String? = null,
    val port: Int? = null,
    val protocol: String? = null,
    val config: ServerConfigDto? = null,
)

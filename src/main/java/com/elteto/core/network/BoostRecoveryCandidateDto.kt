/*
 * Serializable record whose fields are all nullable and null when absent.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoostRecoveryCandidateDto(
    @SerialName("node_id") val nodeId: String? = null,
    val protocol: String? = null,
    val host: String? = null,
    val port: Int? = null,
    val config: ServerConfigDto? = null,
)

/*
 * Models a node quality probe payload for kotlinx.serialization, mapping snake_case keys onto
 * camelCase properties.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode to null instead of failing.
 */
@Serializable
data class SharedNodeQualityProbeDto(
    val token: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("connection_id") val connectionId: String? = null,
    @SerialName("node_id") val nodeId: String? = null,
    @SerialName("config_fingerprint") val configFingerprint: String? = null,
    val endpoint: String? = null,
)

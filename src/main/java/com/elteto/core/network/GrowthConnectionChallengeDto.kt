/*
 * Describes a connection challenge read with kotlinx.serialization, mapping snake_case JSON keys
 * onto camelCase properties.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so a payload that omits any of these keys still decodes, and the
 * caller has to null-check every field before using it.
 */
@Serializable
data class GrowthConnectionChallengeDto(
    val token: String? = null,
    @SerialName("connection_id") val connectionId: String? = null,
    @SerialName("node_id") val nodeId: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("minimum_duration_seconds") val minimumDurationSeconds: Int? = null,
    @SerialName("minimum_https_success_count") val minimumHttpsSuccessCount: Int? = null
)

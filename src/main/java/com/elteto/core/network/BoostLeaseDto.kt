/*
 * Describes a lease record for kotlinx.serialization, mapping snake_case JSON keys onto camelCase
 * properties through SerialName.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so JSON that omits any key still decodes;
 * deadline and expiry stay unparsed strings.
 */
@Serializable
data class BoostLeaseDto(
    @SerialName("lease_id") val leaseId: String? = null,
    @SerialName("grant_id") val grantId: String? = null,
    @SerialName("node_id") val nodeId: String? = null,
    val status: String? = null,
    @SerialName("connection_generation") val connectionGeneration: Long? = null,
    @SerialName("activation_deadline") val activationDeadline: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)

/*
 * Holds a reactivation offer read from JSON by kotlinx.serialization, where only id must be
 * present.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any nullable field missing from the JSON takes its default of null.
 */
@Serializable
data class GrowthReactivationOfferDto(
    val id: String,
    @SerialName("reward_bytes") val rewardBytes: Long? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    val title: String? = null,
    val message: String? = null,
    val bytes: Long? = null,
    @SerialName("claim_expires_at") val claimExpiresAt: String? = null,
)

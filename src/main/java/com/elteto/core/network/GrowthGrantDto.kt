/*
 * Decodes one grant record from snake_case JSON through kotlinx.serialization.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let any missing key decode as null.
 */
@Serializable
data class GrowthGrantDto(
    val id: String? = null,
    @SerialName("campaign_code") val campaignCode: String? = null,
    @SerialName("reward_bytes") val rewardBytes: Long? = null,
    @SerialName("granted_at") val grantedAt: String? = null,
    val status: String? = null,
)

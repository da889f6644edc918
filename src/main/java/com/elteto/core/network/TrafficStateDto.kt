/*
 * Data class for a traffic quota state, decoded from JSON by kotlinx.serialization, holding usage,
 * limit, flags, cycle, version and nested ad and network access objects.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only trafficUsed is required; every other key may be absent and then decodes to null, so callers
 * must handle a missing limit or flags.
 */
@Serializable
data class TrafficStateDto(
    @SerialName("traffic_used") val trafficUsed: Long,
    @SerialName("traffic_limit") val trafficLimit: Long? = null,
    @SerialName("traffic_remaining") val trafficRemaining: Long? = null,
    @SerialName("is_exhausted") val isExhausted: Boolean? = null,
    @SerialName("is_unlimited") val isUnlimited: Boolean? = null,
    @SerialName("quota_cycle_id") val quotaCycleId: String? = null,
    @SerialName("state_version") val stateVersion: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("rewarded_ad") val rewardedAd: RewardedAdInfoDto? = null,
    @SerialName("network_access") val networkAccess: NetworkAccessDto? = null
)

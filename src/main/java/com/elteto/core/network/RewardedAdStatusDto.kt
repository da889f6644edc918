/*
 * Kotlinx-serializable status of a rewarded ad, decoded from JSON with snake_case keys, where only
 * status is required.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If a key is absent, rewardBytes becomes 0 and the other optional fields become null, so callers
 * must handle both.
 */
@Serializable
data class RewardedAdStatusDto(
    val status: String,
    @SerialName("reward_bytes") val rewardBytes: Long = 0L,
    @SerialName("granted_at") val grantedAt: String? = null,
    @SerialName("traffic_state") val trafficState: TrafficStateDto? = null,
    @SerialName("network_access") val networkAccess: NetworkAccessDto? = null,
)

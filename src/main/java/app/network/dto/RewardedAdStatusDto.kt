/*
 * The status field has no default, so input without it fails to decode. rewardBytes defaults to 0.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class RewardedAdStatusDto(
    val status: String,
    val rewardBytes: Long = 0,
    val grantedAt: String? = null,
    val trafficState: TrafficState? = null,
    val networkAccess: NetworkAccessDto? = null
)

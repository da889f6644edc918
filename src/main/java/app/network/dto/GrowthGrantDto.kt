/*
 * Growth campaign grant record: reward bytes as a Long and grant time kept as an unparsed String.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GrowthGrantDto(
    @SerialName("id") val id: String? = null,
    @SerialName("campaign_code") val campaignCode: String? = null,
    @SerialName("reward_bytes") val rewardBytes: Long? = null,
    @SerialName("granted_at") val grantedAt: String? = null,
    @SerialName("status") val status: String? = null
)

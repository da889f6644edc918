/*
 * Serializable model of a growth conversion state. Every field is nullable and defaults to null,
 * so missing JSON keys decode without error.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class GrowthConversionDto(
    @SerialName("state") val state: String? = null,
    @SerialName("campaign_code") val campaignCode: String? = null,
    @SerialName("campaign_version") val campaignVersion: JsonElement? = null,
    @SerialName("variant") val variant: String? = null,
    @SerialName("current_step") val currentStep: Int? = null,
    @SerialName("stage_count") val stageCount: Int? = null,
    @SerialName("next_reward_bytes") val nextRewardBytes: Long? = null,
    @SerialName("final_access_mode") val finalAccessMode: String? = null,
    @SerialName("next_eligible_at") val nextEligibleAt: String? = null,
    @SerialName("pending_attempt") val pendingAttempt: GrowthPendingAttemptDto? = null,
)

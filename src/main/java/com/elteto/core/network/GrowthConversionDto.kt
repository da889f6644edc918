/*
 * Maps a snake_case JSON payload of campaign progress onto Kotlin properties for
 * kotlinx.serialization.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property defaults to null, so absent keys decode as null; campaign_version stays a raw
 * JsonElement, so it accepts any JSON value.
 */
@Serializable
data class GrowthConversionDto(
    val state: String? = null,
    @SerialName("campaign_code") val campaignCode: String? = null,
    @SerialName("campaign_version") val campaignVersion: JsonElement? = null,
    val variant: String? = null,
    @SerialName("current_step") val currentStep: Int? = null,
    @SerialName("stage_count") val stageCount: Int? = null,
    @SerialName("next_reward_bytes") val nextRewardBytes: Long? = null,
    @SerialName("final_access_mode") val finalAccessMode: String? = null,
    @SerialName("next_eligible_at") val nextEligibleAt: String? = null,
    @SerialName("pending_attempt") val pendingAttempt: GrowthPendingAttemptDto? = null,
)

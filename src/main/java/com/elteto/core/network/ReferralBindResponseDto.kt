/*
 * Models the JSON reply to a referral bind, mapping snake_case keys onto Kotlin properties through
 * SerialName.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every field has a default, so missing keys decode to null, or to zero reward days.
 */
@Serializable
data class ReferralBindResponseDto(
    val message: String? = null,
    @SerialName("referrer_masked_email")
    val referrerMaskedEmail: String? = null,
    @SerialName("reward_days")
    val rewardDays: Int = 0,
    val entitlement: JsonElement? = null,
    @SerialName("reward_policy")
    val rewardPolicy: String? = null,
    @SerialName("reward_policy_version")
    val rewardPolicyVersion: Int? = null,
)

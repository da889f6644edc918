/*
 * Decodes a referral claim reply, mapping snake_case JSON keys to fields; each field is nullable
 * and defaults to null when its key is absent.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReferralClaimResponseDto(
    val message: String? = null,
    @SerialName("reward_days") val rewardDays: Int? = null,
    @SerialName("premium_expires_at") val premiumExpiresAt: String? = null
)
